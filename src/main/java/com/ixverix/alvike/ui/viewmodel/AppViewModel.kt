package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.CartItem
import com.ixverix.alvike.data.CustomerProfile
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.safeCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Estado de la app: expone los flows reactivos del repositorio y refresca
 * el catálogo y los pedidos al crearse.
 */
class AppViewModel(
    private val repo: AlvikeRepository,
) : ViewModel() {

    val settings: StateFlow<StoreSettings> = repo.settings
    val products: StateFlow<List<Product>> = repo.products
    val hasCatalog: StateFlow<Boolean> = repo.hasCatalog
    val orders: StateFlow<List<Order>> = repo.orders
    val favorites: StateFlow<Set<String>> = repo.favorites
    val profile: StateFlow<CustomerProfile> = repo.profile
    val cart: StateFlow<List<CartItem>> = repo.cart

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // Error del último intento de refresco de productos; null = todo bien.
    private val _catalogError = MutableStateFlow<String?>(null)
    val catalogError: StateFlow<String?> = _catalogError.asStateFlow()

    // Pedidos (cuenta del cliente).
    private val _isLoadingOrders = MutableStateFlow(false)
    val isLoadingOrders: StateFlow<Boolean> = _isLoadingOrders.asStateFlow()
    private val _ordersError = MutableStateFlow<String?>(null)
    val ordersError: StateFlow<String?> = _ordersError.asStateFlow()

    // Pedido pendiente de enfocar el campo de búsqueda; se consume al atenderlo.
    private val _searchFocusRequest = MutableStateFlow(false)
    val searchFocusRequest: StateFlow<Boolean> = _searchFocusRequest.asStateFlow()

    /**
     * StateFlow drops a value equal to the current one, so a second request only emits after
     * consumeSearchFocus resets the flag.
     */
    fun requestSearchFocus() { _searchFocusRequest.value = true }
    fun consumeSearchFocus() { _searchFocusRequest.value = false }

    init {
        // Refrescar catálogo y pedidos guardados al abrir. Si falla, el error
        // queda en catalogError / ordersError en vez de pasar en silencio.
        refresh()
        refreshOrders()
    }

    fun addToCart(productId: String, qty: Int = 1, onlyIfMissing: Boolean = false) =
        repo.addToCart(productId, qty, onlyIfMissing)

    fun updateCartItem(productId: String, transform: (CartItem) -> CartItem) =
        repo.updateCartItem(productId, transform)

    fun removeFromCart(productIds: Set<String>) = repo.removeFromCart(productIds)

    fun refresh() {
        // Skips the call while a refresh is running instead of queueing a second one.
        // viewModelScope starts on the main thread immediately, so a call from the main thread
        // sets the flag before it returns.
        if (_isRefreshing.value) return
        viewModelScope.launch {
            _isRefreshing.value = true
            val result = repo.refreshCatalog()
            // Success clears any earlier error. Otherwise a stale message would stay after a retry
            // succeeds.
            result.onSuccess { _catalogError.value = null }
            result.onFailure { e -> _catalogError.value = e.friendlyMessage() }
            _isRefreshing.value = false
        }
    }

    /**
     * Trae los pedidos guardados en backend y refresca su estado. Ante un
     * error solo guarda el mensaje en ordersError.
     */
    fun refreshOrders() {
        // This flag is separate from the catalog flag, so orders and the catalog can load at the
        // same time.
        if (_isLoadingOrders.value) return
        viewModelScope.launch {
            _isLoadingOrders.value = true
            val result = repo.refreshOrders()
            result.onSuccess { _ordersError.value = null }
            result.onFailure { e -> _ordersError.value = e.friendlyMessage() }
            _isLoadingOrders.value = false
        }
    }

    fun toggleFavorite(id: String) = repo.toggleFavorite(id)

    fun saveProfile(profile: CustomerProfile) {
        repo.saveProfile(profile)
    }

    /** True si este pedido es del usuario, según el repositorio. */
    fun isMine(order: Order): Boolean = repo.isMine(order)

    /** Consulta un pedido al backend y lo guarda localmente. */
    suspend fun track(code: String, phone: String): Result<Order> {
        val trackResult = safeCall {
            // Only the code is uppercased; both values are trimmed. For example, " ab12 " is sent
            // as "AB12".
            repo.api.track(code.trim().uppercase(), phone.trim())
        }
        // The order is stored only on success; a failure goes back to the caller as is.
        trackResult.onSuccess { repo.upsertOrder(it, true) }
        return trackResult
    }
}
