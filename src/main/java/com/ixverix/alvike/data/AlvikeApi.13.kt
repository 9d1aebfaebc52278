package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class AlvikeApi(
    baseUrl: String,
    json: Json = Json { ignoreUnknownKeys = true },
    client: HttpClient? = null,
) {
    // Trailing slashes are dropped so joined paths never get a double slash.
    private val baseUrl = baseUrl.trimEnd('/')

    // Asegura que el parseador no rompa si el backend agrega campos nuevos.
    val json: Json = json

    // A supplied client is used as it is, without this JSON setup or these timeouts.
    private val client: HttpClient = client ?: HttpClient(CIO) {
        install(ContentNegotiation) {
            json(this@AlvikeApi.json)
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 60_000
        }
    }

    companion object

    // Mapea respuestas no-2xx a ApiException con el mensaje del backend ({ "error": "..." }).
    private suspend inline fun <reified T> HttpResponse.requireOk(): T {
        if (status.isSuccess()) return body()
        // Reading or parsing the error body may fail. Either way, a blank or missing message falls
        // back to the status code, so a 503 with an HTML body becomes "Error del servidor (503)".
        val message = runCatching { bodyAsText() }.getOrDefault("")
        val parsed = runCatching {
            json.decodeFromString(ErrorResponse.serializer(), message).error
        }.getOrNull()
        throw ApiException(
            parsed?.takeIf { it.isNotBlank() } ?: "Error del servidor (${status.value})",
            status.value
        )
    }

    // ---------- Admin ----------

    suspend fun createPost(pin: String, request: PostRequest): Post {
        val response = client.post("$baseUrl/api/admin/posts") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        return response.requireOk<PostResponse>().post
    }

    suspend fun deletePost(pin: String, id: String) {
        val response = client.delete("$baseUrl/api/admin/posts/$id") {
            pin(pin)
        }
        // The body is decoded only so that a non-2xx status throws ApiException.
        response.requireOk<OkResponse>()
    }

}
