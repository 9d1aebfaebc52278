/*
 * Wraps one Ktor HTTP client around the store backend's REST endpoints: catalog, orders, posts,
 * comments, reviews, media uploads and the PIN-protected admin panel. Each suspend method builds
 * one request against baseUrl and checks the status itself. On 2xx it deserializes the typed
 * response wrapper and usually returns just its inner field (order, orders, posts, comment). On
 * any other status it reads the body, tries to parse an ErrorResponse, and throws ApiException
 * with that non-blank error text or "Error del servidor (code)", plus the numeric status. The
 * client and the Json configuration are shared by every call, and admin calls attach the PIN
 * through pin().
 */
package com.ixverix.alvike.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.ByteArrayContent
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Cliente HTTP hacia el backend.
 * Los endpoints de administrador envían el PIN en la cabecera X-Admin-Pin.
 */
class AlvikeApi(baseUrl: String) {

    val baseUrl: String = baseUrl.trimEnd('/')

    /**
     * The same instance drives ContentNegotiation and the manual ErrorResponse parsing. Unknown
     * keys from the server are ignored, default values are written into request bodies, and null
     * properties are omitted from requests. A null or unknown enum value arriving for a property
     * with a default falls back to that default.
     */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
        coerceInputValues = true
        isLenient = true
    }

    /**
     * With expectSuccess = false, Ktor returns non-2xx responses instead of throwing, which is
     * what lets every method below inspect status and build its own ApiException. Network failures
     * and timeouts are not caught here and propagate as Ktor's own exceptions, not ApiException.
     */
    private val client = HttpClient(Android) {
        expectSuccess = false
        install(ContentNegotiation) { json(json) }
        install(HttpTimeout) {
            // A request may run up to 240 s in total and sit idle on the socket for up to 240 s,
            // but establishing the connection fails after 20 s.
            requestTimeoutMillis = 240_000
            connectTimeoutMillis = 20_000
            socketTimeoutMillis = 240_000
        }
    }

    /** Resuelve rutas relativas contra el host configurado. */
    fun absolute(url: String): String =
        if (url.startsWith("/")) this.baseUrl + url else url

    /**
     * Used by bootstrap. On 2xx, body() deserializes into the reified T. Otherwise, an unreadable
     * body becomes "", an unparsable one yields a null message, and a blank message is replaced by
     * the generic text.
     */
    private suspend inline fun <reified T> HttpResponse.decode(): T {
        if (status.isSuccess()) return body()
        val raw = runCatching { bodyAsText() }.getOrDefault("")
        val msg = runCatching { json.decodeFromString<ErrorResponse>(raw).error }.getOrNull()
        // Example: a 404 with body {"error":""} throws ApiException("Error del servidor (404)",
        // 404), and a 409 with {"error":"Sin stock"} throws ApiException("Sin stock", 409).
        throw ApiException(msg?.takeIf { it.isNotBlank() } ?: "Error del servidor (${status.value})", status.value)
    }

    private inline fun <reified T> HttpRequestBuilder.jsonBody(value: T) {
        contentType(ContentType.Application.Json)
        setBody(value)
    }

    /**
     * A null PIN sends no header at all, which is how callers such as product and uploadMedia make
     * the same request with or without admin credentials.
     */
    private fun HttpRequestBuilder.pin(pin: String?) {
        if (pin != null) header(PIN_HEADER, pin)
    }

    /**
     * The wrapper is returned whole rather than unwrapped.
     */
    suspend fun bootstrap(): BootstrapResponse = client.get("$baseUrl/api/bootstrap").decode()

    /** Same rule as decode: the server's "error" text, else the status code. */
    private suspend fun errOf(res: HttpResponse): ApiException {
        val text = runCatching { res.bodyAsText() }.getOrDefault("")
        val error = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
        // Returns the exception instead of throwing it, so callers write `throw errOf(res)` and
        // the compiler still sees the branch end.
        return ApiException(error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${res.status.value})", res.status.value)
    }

    /** Fetches a single product by id. */
    suspend fun product(id: String, pin: String?): ProductResponse {
        // The PIN header is optional here; with a null pin the request carries no admin
        // credentials.
        val response = client.get("$baseUrl/api/products/$id") {
            pin(pin)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's "error" field; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val error = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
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
        // Only the order inside the OrderResponse wrapper is returned.
        return response.body<OrderResponse>().order
    }

    suspend fun myOrders(deviceId: String): List<Order> {
        val response = client.get("$baseUrl/api/orders") {
            // parameter() URL-encodes the value and appends it as ?deviceId=...
            parameter("deviceId", deviceId)
        }
        if (response.status.isSuccess()) {
            return response.body<OrdersResponse>().orders
        }
        // Prefer the server's own error text; fall back to a generic message with the status code.
        val text = runCatching { response.bodyAsText() }.getOrDefault("")
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    suspend fun track(code: String, phone: String): Order {
        // Both values go into the query string, giving /api/orders/track?code=...&phone=...; the
        // order is returned only on 2xx.
        val response = client.get("$baseUrl/api/orders/track") {
            parameter("code", code)
            parameter("phone", phone)
        }
        if (response.status.isSuccess()) {
            return response.body<OrderResponse>().order
        }
        val text = runCatching { response.bodyAsText() }.getOrDefault("")
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    suspend fun submitReference(orderId: String, request: ReferenceRequest): Order {
        // The request body is serialized to JSON through ContentNegotiation because the content
        // type is set explicitly before setBody.
        val resp = client.post("$baseUrl/api/orders/$orderId/reference") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        if (!resp.status.isSuccess()) {
            // Mensaje del backend si viene uno no vacío; si no, el código de estado.
            val errText = runCatching { resp.bodyAsText() }.getOrDefault("")
            val msg = runCatching { json.decodeFromString<ErrorResponse>(errText).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(msg, resp.status.value)
        }
        return resp.body<OrderResponse>().order
    }

    suspend fun posts(): List<Post> {
        val response = client.get("$baseUrl/api/posts")
        if (response.status.isSuccess()) {
            return response.body<PostsResponse>().posts
        }
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        // Mensaje `{"error": "..."}` de la API; si no hay, uno genérico con el código
        val message = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    suspend fun createReview(request: ReviewRequest): Review {
        val response = client.post("$baseUrl/api/reviews") {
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

    // ---- Interacciones sociales ----

    suspend fun comments(postId: String): List<Comment> {
        // Building the HttpRequestBuilder by hand is equivalent to client.get with the same URL;
        // the comments list is unwrapped from CommentsResponse.
        val response = client.request(
            HttpRequestBuilder().apply {
                url("$baseUrl/api/posts/$postId/comments")
                method = HttpMethod.Get
            }
        )
        if (response.status.isSuccess()) return response.body<CommentsResponse>().comments
        // Prefer the server's own error message; fall back to the status code
        val text = runCatching { response.bodyAsText() }.getOrElse { "" }
        val serverMessage = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
        throw ApiException(serverMessage?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})", response.status.value)
    }

    suspend fun addComment(postId: String, request: CommentRequest): Comment {
        // Same URL as comments(), but with POST and a JSON body; the created comment is unwrapped
        // from CommentResponse.
        val response = client.request(
            HttpRequestBuilder().apply {
                method = HttpMethod.Post
                url("$baseUrl/api/posts/$postId/comments")
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        )
        if (response.status.isSuccess()) return response.body<CommentResponse>().comment
        // Prefer the server's own error message; fall back to the status code
        val text = runCatching { response.bodyAsText() }.getOrElse { "" }
        val serverMessage = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }.getOrNull()
        throw ApiException(serverMessage?.takeIf { it.isNotBlank() } ?: "Error del servidor (${response.status.value})", response.status.value)
    }

    // ── Media upload ───────────────────────────────────────────────────────────

    /// POST /api/media (público) o /api/admin/media (admin, con PIN).
    suspend fun uploadMedia(bytes: ByteArray, mime: String, pin: String?): MediaResponse {
        // The presence of a PIN alone picks the endpoint: with a PIN, the admin route plus header;
        // with null, the public route and no header.
        val path = if (pin != null) "/api/admin/media" else "/api/media"
        val resp = client.post(baseUrl + path) {
            pin(pin)
            // ByteArrayContent sends the raw bytes with the given Content-Type instead of JSON.
            // ContentType.parse throws on a malformed mime string before any request is made, for
            // example "image" with no subtype.
            setBody(ByteArrayContent(bytes, ContentType.parse(mime)))
        }
        if (!resp.status.isSuccess()) {
            // Usa el mensaje "error" del servidor si lo hay; si no, uno genérico con el código.
            val text = runCatching { resp.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
        return resp.body<MediaResponse>()
    }

    /**
     * Sends no PIN and returns only the pinSet flag from PinStatusResponse.
     */
    suspend fun adminStatus(): Boolean {
        val resp = client.get(baseUrl + "/api/admin/status")
        if (!resp.status.isSuccess()) {
            // Usa el mensaje "error" del servidor si lo hay; si no, uno genérico con el código.
            val text = runCatching { resp.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString(ErrorResponse.serializer(), text).error }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
        return resp.body<PinStatusResponse>().pinSet
    }

    // Admin setup and admin login calls, which send a PIN and turn any failure into an ApiException.

    // ---------- core request helpers ----------

    // Returns the response on success; otherwise reads the server's error message and throws.
    private suspend inline fun HttpResponse.awaitChecked(): HttpResponse {
        // Returns the same response so the caller can chain .body<T>() on success. The try/catch
        // blocks give the same fallbacks as the runCatching versions elsewhere.
        val response = this
        if (response.status.isSuccess()) return response
        val raw = try { response.bodyAsText() } catch (_: Throwable) { "" }
        val cleaned = try {
            json.decodeFromString(ErrorResponse.serializer(), raw).error
        } catch (_: Throwable) {
            null
        }
        val message = cleaned?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${response.status.value})"
        throw ApiException(message, response.status.value)
    }

    // ---------- admin ----------

    suspend fun adminSetup(pin: String) {
        // The PIN travels in the JSON body as PinRequest, not in the X-Admin-Pin header.
        client.post("$baseUrl/api/admin/setup") {
            contentType(ContentType.Application.Json)
            setBody(PinRequest(pin))
        }.awaitChecked().body<OkResponse>()
    }

    /**
     * Here the PIN goes only in the header and the POST has no body. Success means the server
     * accepted that PIN.
     */
    suspend fun adminLogin(pin: String) {
        client.post("$baseUrl/api/admin/login") {
            pin(pin)
        }.awaitChecked().body<OkResponse>()
    }

    /**
     * The current PIN authenticates through the header while the replacement travels in the body,
     * so the two must not be swapped.
     */
    suspend fun adminChangePin(pin: String, newPin: String) {
        val response = client.post("$baseUrl/api/admin/pin") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(PinRequest(newPin))
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's own error text; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        // The result is read and dropped; its only effect is surfacing a deserialization failure
        // on a 2xx.
        response.body<OkResponse>()
    }

    suspend fun adminProducts(pin: String): List<Product> {
        // Returns only the products list from ProductsResponse.
        val response = client.get("$baseUrl/api/admin/products") {
            pin(pin)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's own error text; fall back to a generic message with the status code.
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Error del servidor (${response.status.value})"
            throw ApiException(message, response.status.value)
        }
        return response.body<ProductsResponse>().products
    }

    suspend fun saveProduct(pin: String, product: Product): Product {
        // The whole product is POSTed as JSON, and the server's stored version is returned from
        // ProductResponse.
        val resp = client.post("$baseUrl/api/admin/products") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(product)
        }

        if (resp.status.isSuccess()) {
            return resp.body<ProductResponse>().product
        } else {
            // resp.runCatching with a receiver behaves like runCatching { resp.bodyAsText() }.
            val text = resp.runCatching { bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
    }

    suspend fun deleteProduct(pin: String, id: String) {
        // The id is placed in the path, and the OkResponse body is decoded and ignored on success.
        val resp = client.delete("$baseUrl/api/admin/products/$id") {
            pin(pin)
        }

        if (resp.status.isSuccess()) {
            resp.body<OkResponse>()
        } else {
            val text = resp.runCatching { bodyAsText() }.getOrDefault("")
            val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
                ?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})"
            throw ApiException(message, resp.status.value)
        }
    }

    // ── Panel admin ──

    suspend fun adminOrders(pin: String): List<Order> {
        // Returns only the orders list from OrdersResponse.
        val res = client.get("$baseUrl/api/admin/orders") { pin(pin) }
        if (!res.status.isSuccess()) {
            // Prefer the server's own error message; fall back to the status code
            val text = runCatching { res.bodyAsText() }.getOrDefault("")
            val error = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
            throw ApiException(
                error?.takeIf { it.isNotBlank() } ?: "Error del servidor (${res.status.value})",
                res.status.value,
            )
        }
        return res.body<OrdersResponse>().orders
    }

    suspend fun updateOrderStatus(pin: String, orderId: String, status: String): Order {
        // PATCH to the /status sub-resource with UpdateStatusRequest(status). The status string is
        // sent unchanged; which values are accepted is decided by the server.
        val res = client.patch("$baseUrl/api/admin/orders/$orderId/status") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(UpdateStatusRequest(status))
        }
        if (!res.status.isSuccess()) throw errOf(res)
        return res.body<OrderResponse>().order
    }

    /**
     * Targets the same URL as deleteOrder but never reads the success body, so any 2xx counts as
     * done whatever it contains.
     */
    suspend fun deleteOrderSimulated(pin: String, orderId: String) {
        val res = client.delete("$baseUrl/api/admin/orders/$orderId") { pin(pin) }
        if (!res.status.isSuccess()) throw errOf(res)
    }

    suspend fun clearAllOrders(pin: String) {
        // DELETE on the collection URL with no id affects all orders.
        val res = client.delete("$baseUrl/api/admin/orders") { pin(pin) }
        if (!res.status.isSuccess()) throw errOf(res)
    }

    suspend fun saveSettings(pin: String, settings: StoreSettings): StoreSettings {
        // PUT sends the full settings object, and the settings echoed in SettingsResponse are
        // returned, so callers can take the server's copy.
        val res = client.put("$baseUrl/api/admin/settings") {
            pin(pin)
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

    suspend fun patchOrder(pin: String, id: String, patch: OrderPatch): Order {
        // Because explicitNulls is false, any property of the patch that is null is left out of
        // the JSON body instead of being sent as null.
        val resp = client.patch("$baseUrl/api/admin/orders/$id") {
            pin(pin)
            contentType(ContentType.Application.Json)
            setBody(patch)
        }
        if (resp.status.isSuccess()) return resp.body<OrderResponse>().order
        // Prefer the server's own error text; fall back to a generic message with the status code.
        val text = runCatching { resp.bodyAsText() }.getOrDefault("")
        val message = runCatching { json.decodeFromString<ErrorResponse>(text).error }.getOrNull()
        throw ApiException(
            message?.takeIf { it.isNotBlank() } ?: "Error del servidor (${resp.status.value})",
            resp.status.value
        )
    }

    suspend fun deleteOrder(pin: String, id: String) {
        // Same endpoint as deleteOrderSimulated, but the success body must also decode as
        // OkResponse.
        val resp = client.delete("$baseUrl/api/admin/orders/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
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

    // Mapea respuestas no-2xx a ApiException con el mensaje del backend ({ "error": "..." }).
    private suspend inline fun <reified T> HttpResponse.requireOk(): T {
        // Same behavior as decode, used by createPost and deletePost: T is deserialized on 2xx,
        // and the ErrorResponse message or status fallback is thrown otherwise.
        if (status.isSuccess()) return body()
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
        // The created post is unwrapped from PostResponse by requireOk.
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
        // requireOk decodes OkResponse and the value is ignored; on non-2xx it throws
        // ApiException.
        response.requireOk<OkResponse>()
    }

    suspend fun deleteComment(pin: String, id: String) {
        // Same pattern as deleteReview: a 2xx must decode as OkResponse, and anything else becomes
        // ApiException.
        val resp = client.delete("$baseUrl/api/admin/comments/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
            resp.body<OkResponse>()
            return
        }
        val body = runCatching { resp.bodyAsText() }.getOrDefault("")
        // Use the server's error text if present, otherwise a generic message with the status code
        val msg = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${resp.status.value})"
        throw ApiException(msg, resp.status.value)
    }

    suspend fun deleteReview(pin: String, id: String) {
        // The id goes straight into the path, and the PIN header is required on this admin route.
        val resp = client.delete("$baseUrl/api/admin/reviews/$id") { pin(pin) }
        if (resp.status.isSuccess()) {
            resp.body<OkResponse>()
            return
        }
        val body = runCatching { resp.bodyAsText() }.getOrDefault("")
        val msg = runCatching { json.decodeFromString<ErrorResponse>(body).error }.getOrNull()
            ?.takeIf { it.isNotBlank() }
            ?: "Error del servidor (${resp.status.value})"
        throw ApiException(msg, resp.status.value)
    }


    companion object {
        /**
         * The header name read by the pin() helper; every admin call that passes a PIN sends it
         * under this name.
         */
        const val PIN_HEADER = "X-Admin-Pin"
    }
}
