package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class AlvikeApi(
    /** Sin barra final. */
    private val baseUrl: String
) {
    companion object

    /**
     * Extra response fields are ignored, and null request fields are left out instead of sent.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    private val client: HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(json)
        }
    }

    suspend fun submitReference(orderId: String, request: ReferenceRequest): Order {
        // baseUrl must not end in a slash, or the path gets a double slash. orderId goes into the
        // path exactly as given.
        val resp = client.post("$baseUrl/api/orders/$orderId/reference") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        if (!resp.status.isSuccess()) {
            // Mensaje del backend si viene uno no vacío; si no, el código de estado.
            val errText = runCatching { resp.bodyAsText() }.getOrDefault("")
            // An unreadable or non-JSON body, or a blank error field, falls back to the
            // status-code message.
            val msg = runCatching { json.decodeFromString<ErrorResponse>(errText).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(msg, resp.status.value)
        }
        return resp.body<OrderResponse>().order
    }
}
