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

class AlvikeApi {
    private val baseUrl: String
    val json: Json
    private val client: HttpClient

    companion object

    suspend fun adminChangePin(pin: String, newPin: String) {
        val response = client.post("$baseUrl/api/admin/pin") {
            this.pin(pin)
            contentType(ContentType.Application.Json)
            setBody(PinRequest(newPin))
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's own error text; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            // An empty body, non-JSON text or a blank error all fall through, so a 403 with no
            // body becomes "Error del servidor (403)".
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        // Decoding the reply into OkResponse, though the value is discarded, means a 2xx reply
        // whose body cannot be read as OkResponse still makes this call throw.
        response.body<OkResponse>()
    }

    suspend fun adminProducts(pin: String): List<Product> {
        val response = client.get("$baseUrl/api/admin/products") {
            this.pin(pin)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's own error text; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        // The status check above keeps error bodies from being decoded as ProductsResponse.
        return response.body<ProductsResponse>().products
    }
}
