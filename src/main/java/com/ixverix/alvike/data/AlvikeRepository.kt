/*
 * Keeps the store's settings, catalog, cart, favorites, profile, orders and posts as state flows
 * for callers to observe, and every method swaps in a new list or object instead of editing one in
 * place. Settings and products start from the cached bootstrap snapshot read once at construction;
 * refreshCatalog replaces them from the backend, and applySettings, applyProduct and removeProduct
 * rewrite that snapshot through persist. Cart, favorites and profile start from the local store
 * and write back on each change. Orders and posts live only in memory, and the tracked ids set by
 * upsertOrder decide which orders survive refreshOrders.
 */
package com.ixverix.alvike.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the store state in memory, seeded from the locally cached bootstrap snapshot
 * and refreshed from the backend.
 */
class AlvikeRepository(
    val api: AlvikeApi,
    val local: LocalStore,
) {

    /**
     * Read once; a null snapshot leaves hasCatalog false and falls back to default settings and an
     * empty product list.
     */
    private val cached = local.readBootstrap()

    private val _settings = MutableStateFlow(cached?.settings ?: StoreSettings())
    val settings = _settings.asStateFlow()

    private val _products = MutableStateFlow(cached?.products ?: emptyList())
    val products = _products.asStateFlow()

    private val _hasCatalog = MutableStateFlow(cached != null)
    val hasCatalog = _hasCatalog.asStateFlow()

    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders = _orders.asStateFlow()

    private val _posts = MutableStateFlow<List<Post>>(emptyList())
    val posts = _posts.asStateFlow()

    private val _favorites = MutableStateFlow(local.favorites)
    val favorites = _favorites.asStateFlow()

    private val _profile = MutableStateFlow(local.profile)
    val profile = _profile.asStateFlow()

    /** Every cart mutation writes through to the local store. */
    private val _cart = MutableStateFlow(local.cart)
    val cart = _cart.asStateFlow()

    fun addToCart(productId: String, qty: Int = 1, onlyIfMissing: Boolean = false) {
        val current = _cart.value
        val existing = current.firstOrNull { it.productId == productId }
        val next = when {
            // Quantities are clamped to 1..50, so a stored 48 plus 5 becomes 50 and 3 plus -5
            // becomes 1; this path never removes an item, and onlyIfMissing leaves an existing
            // quantity untouched.
            existing == null -> current + CartItem(productId, qty.coerceIn(1, 50))
            onlyIfMissing -> current
            else -> current.map {
                if (it.productId == productId) it.copy(qty = (it.qty + qty).coerceIn(1, 50)) else it
            }
        }
        saveCart(next)
    }

    /**
     * The transformed item is not clamped, and the list is saved even when no item matches the id.
     */
    fun updateCartItem(productId: String, transform: (CartItem) -> CartItem) =
        saveCart(_cart.value.map { if (it.productId == productId) transform(it) else it })

    fun removeFromCart(productIds: Set<String>) =
        saveCart(_cart.value.filter { it.productId !in productIds })

    fun clearCart() = saveCart(emptyList())

    private fun saveCart(list: List<CartItem>) {
        // The flow is updated before the local write, so observers see the change first.
        _cart.value = list
        local.cart = list
    }

    /** Ids of orders upserted as tracked during this session; kept across order refreshes. */
    private val trackedIds = mutableSetOf<String>()

    suspend fun refreshCatalog(): Result<Unit> = safeCall {
        val bootstrap = api.bootstrap()
        _settings.value = bootstrap.settings
        _products.value = bootstrap.products
        _hasCatalog.value = true
        local.writeBootstrap(bootstrap)
    }

    /**
     * Fetches this device's orders and keeps tracked orders the server did not return,
     * newest first.
     */
    suspend fun refreshOrders(): Result<Unit> = safeCall {
        val mine = api.myOrders(local.deviceId)
        // Only tracked orders absent from the server response are kept: tracked A missing from the
        // response stays, untracked B missing from it is dropped.
        val kept = _orders.value.filter { it.id in trackedIds && mine.none { m -> m.id == it.id } }
        _orders.value = (mine + kept).sortedByDescending { it.createdAt }
    }

    suspend fun refreshPosts(): Result<Unit> = safeCall {
        _posts.value = api.posts()
    }

    fun upsertOrder(order: Order, tracked: Boolean = false) {
        if (tracked) trackedIds.add(order.id)
        // Replaces any order with the same id, then re-sorts so its position follows createdAt
        // rather than insertion.
        _orders.update { (listOf(order) + it.filter { o -> o.id != order.id }).sortedByDescending { o -> o.createdAt } }
    }

    /** True if the order was placed from this device. */
    fun isMine(order: Order): Boolean =
        order.deviceId == local.deviceId

    fun toggleFavorite(id: String) {
        // Toggles membership, and the resulting set is written to the local store.
        _favorites.value = if (id in _favorites.value) _favorites.value - id else _favorites.value + id
        local.favorites = _favorites.value
    }

    fun saveProfile(profile: CustomerProfile) {
        _profile.value = profile
        local.profile = profile
    }

    fun applySettings(settings: StoreSettings) {
        _settings.value = settings
        persist()
    }

    /**
     * Replaces the product in the in-memory list; unpublished products are dropped.
     */
    fun applyProduct(product: Product) {
        _products.update {
            val without = it.filter { p -> p.id != product.id }
            // An unpublished product is simply removed; a published one replaces its old entry and
            // the list is re-sorted newest first.
            if (product.published) (listOf(product) + without).sortedByDescending { p -> p.createdAt } else without
        }
        persist()
    }

    fun removeProduct(id: String) {
        _products.update { list -> list.filter { it.id != id } }
        persist()
    }

    fun addPost(post: Post) {
        // The post goes to the head without sorting, replacing any earlier copy with the same id.
        _posts.update { current -> listOf(post) + current.filter { it.id != post.id } }
    }

    fun removePost(id: String) {
        _posts.update { current -> current.filter { it.id != id } }
    }

    /** Shifts the post's comment counter by [delta], never below zero. */
    fun adjustCommentCount(postId: String, delta: Int) {
        _posts.update { current ->
            current.map {
                // A count of 1 with delta -3 becomes 0.
                if (it.id == postId) it.copy(commentCount = (it.commentCount + delta).coerceAtLeast(0)) else it
            }
        }
    }

    /**
     * Prepares the picked media and uploads it; returns the absolute URL and whether it is a video.
     */
    suspend fun upload(context: Context, uri: Uri, pin: String?): Pair<String, Boolean> {
        val prepared = MediaUtils.prepare(context, uri)
        val uploaded = api.uploadMedia(
            prepared.bytes,
            prepared.mime,
            pin,
        )
        // The server's URL is made absolute before return; the flag comes from the local
        // preparation, not the server.
        return api.absolute(uploaded.url) to prepared.isVideo
    }

    private fun persist() {
        // Writes the current settings and products as the snapshot the next repository instance
        // seeds from.
        local.writeBootstrap(BootstrapResponse(_settings.value, _products.value))
    }
}
