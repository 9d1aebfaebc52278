package com.ixverix.alvike

import android.app.Application
import com.ixverix.alvike.data.AlvikeApi
import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.LocalStore

class AlvikeApplication : Application() {

    /**
     * Built on first access, once per process. LocalStore shares the API's json instance, so
     * stored and fetched data use the same serializer settings. The system property alvike.apiUrl,
     * when set, points the app at another backend (e.g. the stand-in in stubs/).
     */
    val repository: AlvikeRepository by lazy {
        val api = AlvikeApi(System.getProperty("alvike.apiUrl") ?: Config.EXPO_PUBLIC_RORK_FUNCTIONS_URL)
        AlvikeRepository(api, LocalStore(this, api.json))
    }
}
