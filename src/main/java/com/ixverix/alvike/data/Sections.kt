/*
 * Defines the store's three section keys and maps each to a display label.
 */
package com.ixverix.alvike.data

/**
 * Secciones de la tienda.
 */
object Sections {
    const val TIENDA = "tienda"
    const val OTAKU = "otaku"
    const val PERSONALIZADO = "personalizado"

    val all = listOf(TIENDA, OTAKU, PERSONALIZADO)

    /**
     * TIENDA and any unrecognized key both fall back to the label Tienda.
     */
    fun label(section: String): String = when (section) {
        OTAKU -> "Zona Friki"
        PERSONALIZADO -> "Personalizados"
        else -> "Tienda"
    }
}
