/*
 * Stand-in for the app's own backend (Config.EXPO_PUBLIC_RORK_FUNCTIONS_URL), which can't be had
 * here. It serves on 127.0.0.1 every endpoint that data/AlvikeApi calls, keeps everything in memory
 * and computes each answer from what it was sent, with the app's own data classes and cart rules.
 * Errors are a non-2xx status with {"error": "..."}; admin endpoints need X-Admin-Pin.
 * Start it by hand with `main` (see README): port as the first argument, seed file as the second.
 */
package com.ixverix.alvike.stubs

import com.ixverix.alvike.data.BootstrapResponse
import com.ixverix.alvike.data.CartItem
import com.ixverix.alvike.data.Comment
import com.ixverix.alvike.data.CommentRequest
import com.ixverix.alvike.data.CommentResponse
import com.ixverix.alvike.data.CommentsResponse
import com.ixverix.alvike.data.ErrorResponse
import com.ixverix.alvike.data.MediaResponse
import com.ixverix.alvike.data.OkResponse
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderItem
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.OrderResponse
import com.ixverix.alvike.data.OrderStatus
import com.ixverix.alvike.data.OrdersResponse
import com.ixverix.alvike.data.PinRequest
import com.ixverix.alvike.data.PinStatusResponse
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.data.PostRequest
import com.ixverix.alvike.data.PostResponse
import com.ixverix.alvike.data.PostsResponse
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.ProductResponse
import com.ixverix.alvike.data.ProductsResponse
import com.ixverix.alvike.data.ReferenceRequest
import com.ixverix.alvike.data.Review
import com.ixverix.alvike.data.ReviewRequest
import com.ixverix.alvike.data.ReviewResponse
import com.ixverix.alvike.data.SettingsResponse
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.summarizeCart
import com.ixverix.alvike.ui.components.fcfa
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendStandIn(seed: BootstrapResponse = BootstrapResponse()) {

    private var settings: StoreSettings = seed.settings
    private var pin: String? = null
    private val products = LinkedHashMap<String, Product>()
    private val orders = LinkedHashMap<String, Order>()
    private val reviews = LinkedHashMap<String, Review>()
    private val posts = LinkedHashMap<String, Post>()
    private val comments = LinkedHashMap<String, Comment>()
    private val media = HashMap<String, Pair<String, ByteArray>>()
    private var lastTime = 0L

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    init {
        seed.products.forEach { val p = it.copy(id = it.id.ifBlank { newId() }); products[p.id] = p }
    }

    /** Base URL, e.g. http://127.0.0.1:8787; only after start. */
    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Binds 127.0.0.1 on [port] (0 for any free one) and serves until stop. */
    fun start(port: Int = 0): BackendStandIn {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newCachedThreadPool()
        s.executor = pool
        s.createContext("/") { ex -> try { respond(ex) } finally { ex.close() } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
    }

    private class Fail(val status: Int, message: String) : Exception(message)

    private class Reply(val status: Int, val type: String, val bytes: ByteArray)

    private fun respond(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: Fail) {
            failure(e.status, e.message!!)
        } catch (e: SerializationException) {
            failure(400, "Solicitud no válida")
        } catch (e: IllegalArgumentException) {
            failure(400, "Solicitud no válida")
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) ex.responseBody.write(reply.bytes)
    }

    private inline fun <reified T> ok(value: T) =
        Reply(200, "application/json; charset=utf-8", json.encodeToString(value).toByteArray())

    private fun failure(status: Int, message: String) =
        Reply(status, "application/json; charset=utf-8", json.encodeToString(ErrorResponse(message)).toByteArray())

    private inline fun <reified T> HttpExchange.read(): T = json.decodeFromString(requestBody.readBytes().decodeToString())

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trimEnd('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        var id = ""
        fun at(method: String, pattern: String): Boolean {
            if (ex.requestMethod != method) return false
            val m = Regex(pattern.replace("{id}", "([^/]+)")).matchEntire(path) ?: return false
            id = m.groupValues.getOrElse(1) { "" }
            return true
        }
        fun admin() {
            val stored = pin ?: throw Fail(401, "Aún no hay un PIN de administrador")
            if (ex.requestHeaders.getFirst("X-Admin-Pin") != stored) throw Fail(401, "PIN incorrecto")
        }
        fun validPin() = pin != null && ex.requestHeaders.getFirst("X-Admin-Pin") == pin
        return when {
            at("GET", "/api/bootstrap") ->
                ok(BootstrapResponse(settings, products.values.filter { it.published }.sortedByDescending { it.createdAt }))
            at("GET", "/api/products/{id}") -> {
                val product = products[id]?.takeIf { it.published || validPin() } ?: throw Fail(404, "Producto no encontrado")
                ok(ProductResponse(product, reviews.values.filter { it.productId == id }.sortedByDescending { it.createdAt }))
            }
            at("POST", "/api/orders") -> ok(OrderResponse(createOrder(ex.read())))
            at("GET", "/api/orders") ->
                ok(OrdersResponse(orders.values.filter { it.deviceId == query["deviceId"] }.sortedByDescending { it.createdAt }))
            at("GET", "/api/orders/track") -> {
                val code = query["code"].orEmpty().trim().uppercase()
                val phone = query["phone"].orEmpty().trim()
                ok(OrderResponse(orders.values.firstOrNull { it.code == code && it.phone.trim() == phone }
                    ?: throw Fail(404, "No hay ningún pedido con ese código y teléfono")))
            }
            at("POST", "/api/orders/{id}/reference") -> {
                val req = ex.read<ReferenceRequest>()
                val order = orders[id] ?: throw Fail(404, "Pedido no encontrado")
                if (order.deviceId != req.deviceId) throw Fail(403, "Solo quien hizo el pedido puede enviar la referencia")
                if (req.reference.isBlank()) throw Fail(400, "Escribe la referencia del pago")
                ok(OrderResponse(save(order.copy(paymentReference = req.reference.trim(), updatedAt = now()))))
            }
            at("GET", "/api/posts") ->
                ok(PostsResponse(posts.values.sortedByDescending { it.createdAt }.map { withCount(it) }))
            at("GET", "/api/posts/{id}/comments") -> {
                if (id !in posts) throw Fail(404, "Publicación no encontrada")
                ok(CommentsResponse(comments.values.filter { it.postId == id }.sortedBy { it.createdAt }))
            }
            at("POST", "/api/posts/{id}/comments") -> {
                val req = ex.read<CommentRequest>()
                if (id !in posts) throw Fail(404, "Publicación no encontrada")
                if (req.text.isBlank()) throw Fail(400, "Escribe un comentario")
                val comment = Comment(newId(), id, req.name.trim(), req.text.trim(), req.rating.coerceIn(0, 5), now())
                comments[comment.id] = comment
                ok(CommentResponse(comment))
            }
            at("POST", "/api/reviews") -> ok(ReviewResponse(createReview(ex.read())))
            at("POST", "/api/media") -> ok(store(ex))
            at("POST", "/api/admin/media") -> { admin(); ok(store(ex)) }
            at("GET", "/media/{id}") -> {
                val (type, bytes) = media[id] ?: throw Fail(404, "Archivo no encontrado")
                Reply(200, type, bytes)
            }
            at("GET", "/api/admin/status") -> ok(PinStatusResponse(pin != null))
            at("POST", "/api/admin/setup") -> {
                val req = ex.read<PinRequest>()
                if (pin != null) throw Fail(409, "El PIN ya está configurado")
                pin = checkedPin(req.pin)
                ok(OkResponse())
            }
            at("POST", "/api/admin/login") -> { admin(); ok(OkResponse()) }
            at("POST", "/api/admin/pin") -> { admin(); pin = checkedPin(ex.read<PinRequest>().pin); ok(OkResponse()) }
            at("GET", "/api/admin/products") -> { admin(); ok(ProductsResponse(products.values.sortedByDescending { it.createdAt })) }
            at("POST", "/api/admin/products") -> {
                admin()
                val sent = ex.read<Product>()
                val old = products[sent.id]
                val time = now()
                val product = sent.copy(id = sent.id.ifBlank { newId() }, createdAt = old?.createdAt ?: time, updatedAt = time,
                    rating = old?.rating ?: 0.0, reviewCount = old?.reviewCount ?: 0)
                products[product.id] = product
                ok(ProductResponse(product))
            }
            at("DELETE", "/api/admin/products/{id}") -> { admin(); remove(products, id, "Producto no encontrado") }
            at("GET", "/api/admin/orders") -> { admin(); ok(OrdersResponse(orders.values.sortedByDescending { it.createdAt })) }
            at("PATCH", "/api/admin/orders/{id}") -> {
                admin()
                val patch = ex.read<OrderPatch>()
                val order = orders[id] ?: throw Fail(404, "Pedido no encontrado")
                if (patch.status != null && patch.status !in OrderStatus.all) throw Fail(400, "Estado no válido")
                ok(OrderResponse(save(order.copy(status = patch.status ?: order.status, amountPaid = patch.amountPaid ?: order.amountPaid,
                    adminNote = patch.adminNote ?: order.adminNote, updatedAt = now()))))
            }
            at("DELETE", "/api/admin/orders/{id}") -> { admin(); remove(orders, id, "Pedido no encontrado") }
            at("PUT", "/api/admin/settings") -> { admin(); settings = ex.read(); ok(SettingsResponse(settings)) }
            at("POST", "/api/admin/posts") -> {
                admin()
                val req = ex.read<PostRequest>()
                if (req.mediaUrl.isBlank()) throw Fail(400, "Falta la foto o el video")
                val post = Post(newId(), req.caption.trim(), req.mediaUrl, req.mediaType, req.productId?.takeIf { it.isNotBlank() }, now())
                posts[post.id] = post
                ok(PostResponse(post))
            }
            at("DELETE", "/api/admin/posts/{id}") -> {
                admin()
                comments.values.removeAll { it.postId == id }
                remove(posts, id, "Publicación no encontrada")
            }
            at("DELETE", "/api/admin/comments/{id}") -> { admin(); remove(comments, id, "Comentario no encontrado") }
            at("DELETE", "/api/admin/reviews/{id}") -> {
                admin()
                val review = reviews[id] ?: throw Fail(404, "Reseña no encontrada")
                reviews.remove(id)
                rate(review.productId)
                ok(OkResponse())
            }
            else -> throw Fail(404, "Ruta no encontrada")
        }
    }

    /** Prices every line as the cart does and refuses what checkout would refuse. */
    private fun createOrder(req: OrderRequest): Order {
        if (req.items.isEmpty()) throw Fail(400, "El pedido está vacío")
        for (item in req.items) {
            val product = products[item.productId]?.takeIf { it.published } ?: throw Fail(400, "Un producto del pedido ya no está disponible")
            if (product.soldOut) throw Fail(409, "${product.name} está agotado")
        }
        val cart = req.items.map { CartItem(it.productId, it.qty, it.customization.isNotBlank(), it.customization) }
        val summary = summarizeCart(cart, products.values.toList(), settings)
        if (!summary.meetsMinimum) throw Fail(400, "El pedido mínimo es de ${fcfa(summary.minOrder)}")
        val plan = if (req.plan == "reserva" && summary.canReserve) "reserva" else "completo"
        val items = summary.lines.map {
            OrderItem(it.product.id, it.product.name, it.product.images.firstOrNull().orEmpty(), it.product.section, it.item.qty,
                it.product.price, it.fee, it.customizationText, it.unitPrice, it.lineTotal)
        }
        val first = items.first()
        val time = now()
        return save(Order(
            id = newId(), code = newCode(), deviceId = req.deviceId,
            productId = first.productId, productName = first.name, productImage = first.image, section = first.section,
            qty = first.qty, unitPrice = first.unitPrice, basePrice = first.basePrice,
            customizationFee = first.customizationFee, customization = first.customization,
            deliveryFee = summary.deliveryFee, total = summary.total, plan = plan,
            reservePercent = if (plan == "reserva") summary.reservePercent else 100, payNow = summary.payNow(plan),
            method = req.method, status = OrderStatus.PENDIENTE, customerName = req.customerName.trim(), phone = req.phone.trim(),
            city = req.city.trim(), address = req.address.trim(), notes = req.notes.trim(),
            items = items, subtotal = summary.subtotal, createdAt = time, updatedAt = time,
        ))
    }

    /** Only for a product of one of this device's orders; updates the product's rating and the order. */
    private fun createReview(req: ReviewRequest): Review {
        val order = orders[req.orderId]?.takeIf { it.deviceId == req.deviceId }
            ?: throw Fail(403, "Solo puedes opinar sobre tus propios pedidos")
        if (order.lines.none { it.productId == req.productId }) throw Fail(403, "Ese producto no está en tu pedido")
        if (req.productId !in products) throw Fail(404, "Producto no encontrado")
        val review = Review(newId(), req.productId, order.id, req.name.trim(), req.rating.coerceIn(1, 5), req.text.trim(), req.images, now())
        reviews[review.id] = review
        rate(req.productId)
        val reviewed = (order.reviewedIds + req.productId).distinct()
        save(order.copy(reviewedIds = reviewed, reviewed = order.lines.all { it.productId in reviewed }, updatedAt = now()))
        return review
    }

    private fun rate(productId: String) {
        val product = products[productId] ?: return
        val ratings = reviews.values.filter { it.productId == productId }.map { it.rating }
        products[productId] = product.copy(rating = if (ratings.isEmpty()) 0.0 else ratings.average(), reviewCount = ratings.size)
    }

    private fun store(ex: HttpExchange): MediaResponse {
        val bytes = ex.requestBody.readBytes()
        if (bytes.isEmpty()) throw Fail(400, "El archivo está vacío")
        val id = newId()
        media[id] = (ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream") to bytes
        return MediaResponse("/media/$id")
    }

    private fun checkedPin(value: String): String =
        value.takeIf { it.length >= 4 } ?: throw Fail(400, "El PIN debe tener al menos 4 dígitos")

    private fun <V> remove(map: MutableMap<String, V>, id: String, missing: String): Reply {
        map.remove(id) ?: throw Fail(404, missing)
        return ok(OkResponse())
    }

    private fun save(order: Order): Order = order.also { orders[it.id] = it }

    private fun withCount(post: Post) = post.copy(commentCount = comments.values.count { it.postId == post.id })

    private fun newId() = UUID.randomUUID().toString()

    private fun newCode(): String {
        val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { chars.random() }.joinToString("")
            if (orders.values.none { it.code == code }) return code
        }
    }

    /** Epoch ms, strictly increasing, so "newest first" is well defined. */
    private fun now(): Long = maxOf(System.currentTimeMillis(), lastTime + 1).also { lastTime = it }

    companion object {
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
            explicitNulls = false
        }

        /** Reads a seed file shaped like GET /api/bootstrap: {settings, products}. */
        fun seed(file: File): BootstrapResponse = json.decodeFromString(file.readText())
    }
}

/** Starts the stand-in by hand: args are the port (default 8787) and the seed file (default stubs/seed.json). */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8787
    val seedFile = File(args.getOrNull(1) ?: "stubs/seed.json")
    val standIn = BackendStandIn(if (seedFile.exists()) BackendStandIn.seed(seedFile) else BootstrapResponse()).start(port)
    println("Backend stand-in at ${standIn.url}")
}
