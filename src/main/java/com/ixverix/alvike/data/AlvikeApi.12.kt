package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

class AlvikeApi(
    private val baseUrl: String,
    val json: Json,
    private val client: HttpClient,
) {
    companion object

    /**
     * Any 2xx status returns the order unwrapped from OrderResponse. Every other status throws
     * ApiException carrying the HTTP status value.
     */
    suspend fun patchOrder(pin: String, id: String, patch: OrderPatch): Order {
        val resp = client.patch("$baseUrl/api/admin/orders/$id") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(patch)
        }
        if (resp.status.isSuccess()) return resp.body<OrderResponse>().order
        // Prefer the server's own error text; fall back to a generic message with the status code.
        val text = runCatching { resp.bodyAsText() }.getOrDefault("")
        // Any failure to read or parse the body leaves message null, which selects the status-code
        // fallback below.
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
        throw ApiException(
            message?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})",
            resp.status.value
        )
    }

    suspend fun deleteOrder(pin: String, id: String) {
        val resp = client.delete("$baseUrl/api/admin/orders/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
            // The success body is still decoded as OkResponse, so a 2xx reply that doesn't match
            // it throws here instead of returning.
            resp.body<OkResponse>()
            return
        }
        // Prefer the server's own error text; fall back to a generic message with the status code.
        val text = runCatching { resp.bodyAsText() }.getOrDefault("")
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
        throw ApiException(
            message?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})",
            resp.status.value
        )
    }
}
