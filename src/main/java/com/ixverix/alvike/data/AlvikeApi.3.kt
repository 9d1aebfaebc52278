package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

/**
 * Every non-2xx response becomes an ApiException carrying the HTTP status code.
 */
class AlvikeApi(
    private val baseUrl: String,
    private val json: Json,
    private val client: HttpClient,
) {
    companion object

    suspend fun myOrders(deviceId: String): List<Order> {
        val response = client.get("$baseUrl/api/orders") {
            parameter("deviceId", deviceId)
        }
        if (response.status.isSuccess()) {
            // Failures while parsing a successful body are not caught here and reach the caller.
            return response.body<OrdersResponse>().orders
        }
        // Prefer the server's own error text; fall back to a generic message with the status code.
        val text = runCatching { response.bodyAsText() }.getOrDefault("")
        // An unreadable body, invalid JSON or a blank error all fall back, e.g. a 404 gives "Error
        // del servidor (404)".
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    suspend fun track(code: String, phone: String): Order {
        val response = client.get("$baseUrl/api/orders/track") {
            parameter("code", code)
            parameter("phone", phone)
        }
        if (response.status.isSuccess()) {
            return response.body<OrderResponse>().order
        }
        // Same fallback as in myOrders.
        val text = runCatching { response.bodyAsText() }.getOrDefault("")
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

}
