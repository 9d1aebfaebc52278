package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

// Admin setup and admin login calls, which send a PIN and turn any failure into an ApiException.
// Declared elsewhere in this class:
//   private fun HttpRequestBuilder.pin(pin: String)
class AlvikeApi(private val baseUrl: String) {

    companion object

    /**
     * Unknown keys are ignored, so extra fields in an error body don't break decoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        encodeDefaults = true
        explicitNulls = false
    }
    /**
     * Non-2xx statuses are returned, not thrown, so awaitChecked can read the server's error body.
     */
    private val client: HttpClient = HttpClient { expectSuccess = false }

    // ---------- core request helpers ----------

    // Returns the response on success; otherwise reads the server's error message and throws.
    private suspend inline fun HttpResponse.awaitChecked(): HttpResponse {
        val response = this
        if (response.status.isSuccess()) return response
        // An unreadable body becomes an empty string, which fails decoding below and falls back to
        // the status message.
        val raw = try { response.bodyAsText() } catch (_: Throwable) { "" }
        val cleaned = try {
            json.decodeFromString(ErrorResponse.serializer(), raw).error
        } catch (_: Throwable) {
            null
        }
        // A missing or blank error field falls back to the status code; a 404 gives "Error del
        // servidor (404)".
        val message = cleaned?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    // ---------- admin ----------

    suspend fun adminSetup(pin: String) {
        client.post("$baseUrl/api/admin/setup") {
            contentType(ContentType.Application.Json)
            setBody(PinRequest(pin))
        }.awaitChecked().body<OkResponse>()
    }

    suspend fun adminLogin(pin: String) {
        client.post("$baseUrl/api/admin/login") {
            this.pin(pin)
        }.awaitChecked().body<OkResponse>()
    }

}
