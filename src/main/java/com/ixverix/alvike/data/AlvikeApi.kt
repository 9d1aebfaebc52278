package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Cliente HTTP hacia el backend.
 * Los endpoints de administrador envían el PIN en la cabecera X-Admin-Pin.
 */
class AlvikeApi(baseUrl: String) {

    val baseUrl: String = baseUrl.trimEnd('/')

    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
        coerceInputValues = true
        isLenient = true
    }

    private val client = HttpClient(Android) {
        // Lets non-2xx responses reach decode, so callers get ApiException carrying the server's
        // message instead of Ktor's own exception.
        expectSuccess = false
        install(ContentNegotiation) { json(json) }
        install(HttpTimeout) {
            requestTimeoutMillis = 240_000
            connectTimeoutMillis = 20_000
            socketTimeoutMillis = 240_000
        }
    }

    /** Resuelve rutas relativas contra el host configurado. */
    fun absolute(url: String): String =
        if (url.startsWith("/")) this.baseUrl + url else url

    private suspend inline fun <reified T> HttpResponse.decode(): T {
        if (status.isSuccess()) return body()
        val raw = runCatching { bodyAsText() }.getOrDefault("")
        val msg = runCatching { json.decodeFromString<ErrorResponse>(raw).error }.getOrNull()
        // Falls back to the status code when the body can't be read, isn't ErrorResponse JSON, or
        // has a blank error, e.g. 503 gives "Error del servidor (503)".
        throw ApiException(msg?.takeIf { it.isNotBlank() } ?: "Error del servidor (${status.value})", status.value)
    }

    private inline fun <reified T> HttpRequestBuilder.jsonBody(value: T) {
        contentType(ContentType.Application.Json)
        setBody(value)
    }

    private fun HttpRequestBuilder.pin(pin: String?) {
        // A null pin sends no header at all.
        if (pin != null) header("X-Admin-Pin", pin)
    }

    suspend fun bootstrap(): BootstrapResponse = client.get("$baseUrl/api/bootstrap").decode()

    companion object {
        const val PIN_HEADER = "X-Admin-Pin"
    }
}
