package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class AlvikeApi(private val baseUrl: String) {

    /**
     * ignoreUnknownKeys lets responses carry extra fields without breaking decoding;
     * encodeDefaults makes request bodies include fields left at their default values.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val client = HttpClient {
        // The same Json config decodes both successful bodies and error bodies.
        install(ContentNegotiation) { json(json) }
    }

    suspend fun posts(): List<Post> {
        val response = client.get("$baseUrl/api/posts")
        if (response.status.isSuccess()) {
            return response.body<PostsResponse>().posts
        }
        // If the body can't be read, this falls back to an empty string so that the ApiException
        // with the status code is still thrown.
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        // Mensaje `{"error": "..."}` de la API; si no hay, uno genérico con el código
        val message = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    suspend fun createReview(request: ReviewRequest): Review {
        val response = client.post("$baseUrl/api/reviews") {
            // ContentNegotiation serializes the ReviewRequest only when the JSON content type is
            // set.
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body<ReviewResponse>().review
        }
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        // Mensaje `{"error": "..."}` de la API; si no hay, uno genérico con el código
        val message = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    companion object

}
