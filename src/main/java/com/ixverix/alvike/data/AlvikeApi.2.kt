package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json

/**
 * Wraps the product and order endpoints under baseUrl; any non-2xx status becomes an ApiException
 * carrying the status code.
 */
class AlvikeApi(
    private val baseUrl: String,
    val json: Json,
    private val client: HttpClient,
) {
    companion object

    /** Fetches a single product by id. */
    suspend fun product(id: String, pin: String): ProductResponse {
        val response = client.get("$baseUrl/api/products/$id") {
            pin(pin)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's "error" field; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            // A body that cannot be read or is not an ErrorResponse yields null here, so a parse
            // failure never replaces the ApiException.
            val error = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
            // A blank "error" counts as missing, so a 404 gives "Error del servidor (404)".
            val message = error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        return response.body<ProductResponse>()
    }

    /** Create a sale order. */
    suspend fun createOrder(request: OrderRequest): Order {
        val response = client.post("$baseUrl/api/orders") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's "error" field; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val error = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
            val message = error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        // The response wraps the order; only the inner Order is returned.
        return response.body<OrderResponse>().order
    }

}
