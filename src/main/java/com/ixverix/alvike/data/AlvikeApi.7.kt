package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.isSuccess
import io.ktor.http.content.ByteArrayContent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// This file shows part 7 of 14 of the AlvikeApi class: the media upload and the
// admin PIN status calls. It relies on the following member declared in another part:
//   private fun pin(builder: HttpRequestBuilder, pin: String?)
class AlvikeApi(private val baseUrl: String) {

    companion object

    private val json = Json {
        ignoreUnknownKeys = true
        // Missing or null fields take their declared defaults instead of failing the decode.
        explicitNulls = false
        isLenient = true
        coerceInputValues = true
    }

    private val client = HttpClient {
        install(ContentNegotiation) { json(json) }
        install(Logging) { level = LogLevel.INFO }
        install(HttpTimeout) {
            // This caps the whole exchange, upload included, at 30 seconds.
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
            // Límite entre bytes recibidos: se reinicia al llegar cada fragmento.
            socketTimeoutMillis = 45_000
        }
    }

    // ── Media upload ───────────────────────────────────────────────────────────

    /// POST /api/media (público) o /api/admin/media (admin, con PIN).
    suspend fun uploadMedia(bytes: ByteArray, mime: String, pin: String?): MediaResponse {
        // Any non-null pin, even an empty one, selects the admin endpoint; only null uses the
        // public one.
        val path = if (pin != null) "/api/admin/media" else "/api/media"
        val resp = client.post(baseUrl + path) {
            pin(this, pin)
            // ContentType.parse throws on a malformed mime string, so the request is never sent.
            setBody(ByteArrayContent(bytes, ContentType.parse(mime)))
        }
        if (!resp.status.isSuccess()) {
            // Usa el mensaje "error" del servidor si lo hay; si no, uno genérico con el código.
            val text = runCatching { resp.bodyAsText() }.getOrDefault("")
            // An unreadable body, non-JSON text or a blank "error" all fall back to the generic
            // message, e.g. "Error del servidor (413)".
            val message = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
        return resp.body<MediaResponse>()
    }

    suspend fun adminStatus(): Boolean {
        val resp = client.get(baseUrl + "/api/admin/status")
        if (!resp.status.isSuccess()) {
            // Usa el mensaje "error" del servidor si lo hay; si no, uno genérico con el código.
            val text = runCatching { resp.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
        // Non-2xx responses throw, so false only ever means the server reported no PIN set.
        return resp.body<PinStatusResponse>().pinSet
    }

}
