/*
 * Holds the app's configuration as compile-time string constants and repeats them in a map keyed
 * by each constant's name, for code that looks settings up by string.
 */
package com.ixverix.alvike

/**
 * Being const, these values are inlined into callers at compile time.
 */
object Config {
    const val EXPO_PUBLIC_PROJECT_ID = "YOUR_PROJECT_ID"
    const val EXPO_PUBLIC_RORK_API_BASE_URL = "https://dev-project.example"
    const val EXPO_PUBLIC_RORK_AUTH_URL = "https://api.ixverix.com"
    /**
     * The application passes this URL to AlvikeApi as the backend address whenever the
     * alvike.apiUrl system property is unset.
     */
    const val EXPO_PUBLIC_RORK_FUNCTIONS_URL = "https://app-backend.example"
    const val EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY = "YOUR_RORK_TOOLKIT_SECRET_KEY"
    const val EXPO_PUBLIC_TEAM_ID = "YOUR_TEAM_ID"
    const val EXPO_PUBLIC_TOOLKIT_URL = "https://toolkit.ixverix.com"

    /** Todos los valores en un mapa, indexados por su nombre de clave. */
    val allValues: Map<String, String> = mapOf(
        "EXPO_PUBLIC_PROJECT_ID" to EXPO_PUBLIC_PROJECT_ID,
        "EXPO_PUBLIC_RORK_API_BASE_URL" to EXPO_PUBLIC_RORK_API_BASE_URL,
        "EXPO_PUBLIC_RORK_AUTH_URL" to EXPO_PUBLIC_RORK_AUTH_URL,
        "EXPO_PUBLIC_RORK_FUNCTIONS_URL" to EXPO_PUBLIC_RORK_FUNCTIONS_URL,
        "EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY" to EXPO_PUBLIC_RORK_TOOLKIT_SECRET_KEY,
        "EXPO_PUBLIC_TEAM_ID" to EXPO_PUBLIC_TEAM_ID,
        "EXPO_PUBLIC_TOOLKIT_URL" to EXPO_PUBLIC_TOOLKIT_URL,
    )
}
