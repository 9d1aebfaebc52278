package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

class AlvikeApi(
    private val baseUrl: String,
    private val json: Json,
    private val client: HttpClient,
) {

    suspend fun deleteComment(pin: String, id: String) {
        val resp = client.delete("$baseUrl/api/admin/comments/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
            // The body is still decoded as OkResponse, so a 2xx reply with an unexpected body
            // throws instead of returning.
            resp.body<OkResponse>()
            return
        }
        // A failed body read falls back to empty text, which fails to parse and yields the generic
        // status message.
        val body = runCatching { resp.bodyAsText() }.getOrDefault("")
        // Use the server's error text if present, otherwise a generic message with the status code
        val msg = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${resp.status.value})"
        // Every non-2xx response ends here, with the HTTP status kept beside the message.
        throw ApiException(msg, resp.status.value)
    }

    suspend fun deleteReview(pin: String, id: String) {
        val resp = client.delete("$baseUrl/api/admin/reviews/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
            resp.body<OkResponse>()
            return
        }
        val body = runCatching { resp.bodyAsText() }.getOrDefault("")
        val msg = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${resp.status.value})"
        throw ApiException(msg, resp.status.value)
    }

    companion object
}
