package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// --- Cliente API ----------------------------------------------------------

/**
 * Cliente de la API de Alvike.
 * Todas las llamadas son suspend.
 * Las operaciones de admin (save/delete) reciben el PIN de acceso.
 */
class AlvikeApi(
    private val baseUrl: String,
    val json: Json,
    private val client: HttpClient,
) {
    companion object

    suspend fun saveProduct(pin: String, product: Product): Product {
        val resp = client.post("$baseUrl/api/admin/products") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(product)
        }

        if (resp.status.isSuccess()) {
            // The caller gets the product as the server returned it, not the one sent.
            return resp.body<ProductResponse>().product
        } else {
            // A failed body read falls back to an empty string, so the caller still gets an
            // ApiException rather than the read error.
            val text = resp.runCatching { bodyAsText() }.getOrDefault("")
            // A body that is not an ErrorResponse or has a blank error yields the status message
            // instead, e.g. 500 gives "Error del servidor (500)".
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
    }

    suspend fun deleteProduct(pin: String, id: String) {
        val resp = client.delete("$baseUrl/api/admin/products/$id") {
            pin(pin)
        }

        if (resp.status.isSuccess()) {
            // A success body that does not decode as OkResponse throws here.
            resp.body<OkResponse>()
        } else {
            val text = resp.runCatching { bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
    }

}
