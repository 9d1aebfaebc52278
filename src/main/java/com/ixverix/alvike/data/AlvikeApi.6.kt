package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class AlvikeApi(
    private val baseUrl: String,
    private val tokenProvider: () -> String?,
    engine: HttpClientEngine? = null
) {
    /**
     * This instance serves both ContentNegotiation and error parsing. Unknown keys are ignored so
     * extra server fields don't break decoding, and default values are always sent.
     */
    val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = false
        encodeDefaults = true
    }

    /**
     * An injected engine skips this CIO setup, but the HttpTimeout limits below still apply.
     */
    private val client = HttpClient(engine ?: CIO.create {
        requestTimeout = 30_000
    }) {
        install(ContentNegotiation) {
            json(json)
        }
        install(DefaultRequest) {
            // DefaultRequest runs this block for every request, so a changed token applies on the
            // next call; a null token sends no Authorization header.
            tokenProvider()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 12_000
        }
    }

    companion object

    // ---- Interacciones sociales ----

    suspend fun comments(postId: String): List<Comment> {
        val response = client.request(
            HttpRequestBuilder().apply {
                url("$baseUrl/api/posts/$postId/comments")
                method = HttpMethod.Get
            }
        )
        if (response.status.isSuccess()) return response.body<CommentsResponse>().comments
        // Prefer the server's own error message; fall back to the status code
        val text = runCatching { response.bodyAsText() }.getOrElse { "" }
        // A body that is not JSON or has no error field gives null here, so a 404 becomes "Error
        // del servidor (404)".
        val serverMessage = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
        throw ApiException(serverMessage?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})", response.status.value)
    }

    suspend fun addComment(postId: String, request: CommentRequest): Comment {
        val response = client.request(
            HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url("$baseUrl/api/posts/$postId/comments")
                contentType(ContentType.Application.Json)
                setBody(request)
                method = HttpMethod.Post
            }
        )
        if (response.status.isSuccess()) return response.body<CommentResponse>().comment
        // Prefer the server's own error message; fall back to the status code
        val text = runCatching { response.bodyAsText() }.getOrElse { "" }
        val serverMessage = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
        throw ApiException(serverMessage?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})", response.status.value)
    }

}
