package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AlvikeApi(
    private val baseUrl: String = com.ixverix.alvike.BuildConfig.API_BASE_URL.trimEnd('/'),
) {
    companion object

    /**
     * ignoreUnknownKeys lets responses carry extra fields without failing decoding; encodeDefaults
     * makes request bodies include fields left at their default values.
     */
    val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val client: HttpClient = HttpClient {
        // The client and the manual ErrorResponse decoding share this one Json configuration.
        install(ContentNegotiation) { json(json) }
    }

    /**
     * Admin endpoints authenticate with this header on every call; only login sends the PIN in the
     * body.
     */
    private fun pin(builder: HttpRequestBuilder, pin: String) {
        builder.header("x-admin-pin", pin)
    }

    // ── Panel admin ──

    suspend fun adminLogin(pin: String): String {
        val res = client.post("$baseUrl/api/admin/login") {
            contentType(ContentType.Application.Json)
            setBody(AdminLoginRequest(pin))
        }
        // Every non-success status, including server faults, is reported as an invalid PIN, with
        // the status code kept on the exception.
        if (!res.status.isSuccess()) throw ApiException("PIN inválido", res.status.value)
        return res.body<AdminLoginResponse>().token
    }

    suspend fun adminOrders(pin: String): List<Order> {
        val res = client.get("$baseUrl/api/admin/orders") { pin(this, pin) }
        if (!res.status.isSuccess()) {
            // Prefer the server's own error message; fall back to the status code
            val text = runCatching { res.bodyAsText() }.getOrDefault("")
            // A non-JSON body, a missing field or a blank message all fall through to the
            // status-code message.
            val error = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            throw ApiException(
                error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${res.status.value})",
                res.status.value,
            )
        }
        return res.body<OrdersResponse>().orders
    }

    suspend fun updateOrderStatus(pin: String, orderId: String, status: OrderStatus): Order {
        val res = client.patch("$baseUrl/api/admin/orders/$orderId/status") {
            pin(this, pin)
            contentType(ContentType.Application.Json)
            setBody(UpdateStatusRequest(status))
        }
        if (!res.status.isSuccess()) throw errOf(res)
        return res.body<OrderResponse>().order
    }

    suspend fun deleteOrderSimulated(pin: String, orderId: String) {
        val res = client.delete("$baseUrl/api/admin/orders/$orderId") { pin(this, pin) }
        if (!res.status.isSuccess()) throw errOf(res)
    }

    suspend fun clearAllOrders(pin: String) {
        val res = client.delete("$baseUrl/api/admin/orders") { pin(this, pin) }
        if (!res.status.isSuccess()) throw errOf(res)
    }

    suspend fun saveSettings(pin: String, settings: StoreSettings): StoreSettings {
        val res = client.put("$baseUrl/api/admin/settings") {
            pin(this, pin)
            contentType(ContentType.Application.Json)
            setBody(settings)
        }
        if (!res.status.isSuccess()) {
            // Prefer the server's own error message; fall back to the status code
            val text = runCatching { res.bodyAsText() }.getOrDefault("")
            val error = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            throw ApiException(
                error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${res.status.value})",
                res.status.value,
            )
        }
        return res.body<SettingsResponse>().settings
    }

}

class ApiException(message: String, val statusCode: Int? = null) : Exception(message)
