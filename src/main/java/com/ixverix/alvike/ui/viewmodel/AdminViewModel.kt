package com.ixverix.alvike.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.ApiException
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.data.PostRequest
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.UserFacingException
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.safeCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Llama al backend de administración con el PIN guardado. Las acciones devuelven [Result];
 * las que usan el PIN cierran la sesión si el servidor responde 401.
 */
class AdminViewModel(private val app: AlvikeApplication) : ViewModel() {

    internal val repo = app.repository

    // Datos compartidos con el repositorio.
    val settings: StateFlow<StoreSettings> = repo.settings
    val posts: StateFlow<List<Post>> = repo.posts

    /**
     * Starting from the stored PIN keeps the session across app restarts.
     */
    private val _pin = MutableStateFlow(repo.local.adminPin)
    val pin: StateFlow<String?> = _pin.asStateFlow()

    /** null = aún sin saber si hay contraseña; true = ya hay una y se entra con ella; false = hay que crearla. */
    private val _pinSet = MutableStateFlow<Boolean?>(null)
    val pinSet: StateFlow<Boolean?> = _pinSet.asStateFlow()

    /** Mensaje si al comprobar el estado del panel falló (p. ej. sin conexión). */
    private val _statusError = MutableStateFlow<String?>(null)
    val statusError: StateFlow<String?> = _statusError.asStateFlow()

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products.asStateFlow()

    private val _orders = MutableStateFlow<List<Order>>(emptyList())
    val orders: StateFlow<List<Order>> = _orders.asStateFlow()

    private val _isLoadingProducts = MutableStateFlow(false)
    val isLoadingProducts: StateFlow<Boolean> = _isLoadingProducts.asStateFlow()

    private val _isLoadingOrders = MutableStateFlow(false)
    val isLoadingOrders: StateFlow<Boolean> = _isLoadingOrders.asStateFlow()

    /** Error de carga de productos o pedidos, para mostrarlo en línea en el panel. */
    private val _loadError = MutableStateFlow<String?>(null)
    val loadError: StateFlow<String?> = _loadError.asStateFlow()

    internal fun requirePin(): String =
        _pin.value ?: throw UserFacingException("Vuelve a iniciar sesión")

    /** Llama al backend con el PIN y, si el PIN ya no vale, cierra la sesión. */
    private suspend fun <T> adminCall(block: suspend (String) -> T): Result<T> = safeCall {
        // The PIN is read on every call, so a logout or PIN change applies to the next request
        // without rebuilding this view model.
        block(requirePin())
    }.onFailure { error ->
        if (error is ApiException && error.status == 401) logout()
    }

    private fun savePin(pin: String?) {
        _pin.value = pin
        repo.local.adminPin = pin
    }

    /** Pregunta al servidor si ya hay contraseña de administración. */
    fun checkStatus() {
        viewModelScope.launch {
            // A previous error is cleared before retrying. On failure pinSet keeps whatever value
            // it had.
            _statusError.value = null
            safeCall { repo.api.adminStatus() }
                .onSuccess { _pinSet.value = it }
                .onFailure { _statusError.value = it.friendlyMessage() }
        }
    }

    /** Crea la contraseña y entra con ella. */
    suspend fun setup(pin: String): Result<Unit> = safeCall {
        // Setup and login must both succeed before the PIN is saved. If login fails after setup,
        // nothing is stored and pinSet keeps its old value.
        repo.api.adminSetup(pin)
        repo.api.adminLogin(pin)
        Unit
    }.onSuccess {
        savePin(pin)
        _pinSet.value = true
    }

    /** Comprueba el PIN contra el servidor y, si vale, entra guardándolo. */
    suspend fun login(pin: String): Result<Unit> = safeCall {
        repo.api.adminLogin(pin)
        Unit
    }.onSuccess { savePin(pin) }

    /**
     * This clears the PIN in memory and in storage but leaves pinSet untouched, so the screen
     * still knows a password exists.
     */
    fun logout() {
        _pin.value = null
        repo.local.adminPin = null
    }

    /**
     * The request is authorised with the current PIN, and the new one is saved only on success. A
     * 401 here logs out instead.
     */
    suspend fun changePin(newPin: String): Result<Unit> =
        adminCall { pin -> repo.api.adminChangePin(pin, newPin) }
            .onSuccess { savePin(newPin) }

    fun loadProducts() {
        viewModelScope.launch {
            _isLoadingProducts.value = true
            // loadError is shared with orders, so a successful load of either list clears an error
            // set by the other.
            adminCall { repo.api.adminProducts(it) }
                .onSuccess { _products.value = it; _loadError.value = null }
                .onFailure { _loadError.value = it.friendlyMessage() }
            // The flag is reset whether the call succeeded or failed.
            _isLoadingProducts.value = false
        }
    }

    suspend fun saveProduct(product: Product): Result<Product> =
        adminCall { repo.api.saveProduct(it, product) }.onSuccess { saved ->
            // Refleja el producto guardado en la lista del panel y en la del repositorio.
            _products.update { list ->
                (listOf(saved) + list.filter { it.id != saved.id })
                    .sortedByDescending { it.createdAt }
            }
            repo.applyProduct(saved)
        }

    suspend fun deleteProduct(id: String): Result<Unit> =
        adminCall { repo.api.deleteProduct(it, id) }.onSuccess {
            _products.update { list -> list.filter { product -> product.id != id } }
            repo.removeProduct(id)
        }

    fun loadOrders() {
        viewModelScope.launch {
            _isLoadingOrders.value = true
            adminCall { repo.api.adminOrders(it) }
                .onSuccess { _orders.value = it; _loadError.value = null }
                .onFailure { _loadError.value = it.friendlyMessage() }
            _isLoadingOrders.value = false
        }
    }

    suspend fun patchOrder(id: String, patch: OrderPatch): Result<Order> =
        adminCall { repo.api.patchOrder(it, id, patch) }.onSuccess { updated ->
            _orders.update { list -> list.map { order -> if (order.id == updated.id) updated else order } }
        }

    suspend fun deleteOrder(id: String): Result<Unit> =
        adminCall { repo.api.deleteOrder(it, id) }.onSuccess {
            _orders.update { list -> list.filter { order -> order.id != id } }
        }

    suspend fun saveSettings(settings: StoreSettings): Result<StoreSettings> =
        adminCall { repo.api.saveSettings(it, settings) }.onSuccess { saved ->
            repo.applySettings(saved)
        }

    /** Sube una foto o vídeo. Devuelve su ruta y si es vídeo. */
    suspend fun upload(uri: Uri): Result<Pair<String, Boolean>> =
        adminCall { repo.upload(app, uri, it) }

    suspend fun createPost(caption: String, uri: Uri, productId: String?): Result<Post> =
        adminCall { pin ->
            val (mediaUrl, isVideo) = repo.upload(app, uri, pin)
            // The upload runs first so its path and media type can go into the post request.
            repo.api.createPost(
                pin,
                PostRequest(
                    caption = caption.trim(),
                    mediaUrl = mediaUrl,
                    mediaType = if (isVideo) "video" else "image",
                    productId = productId,
                ),
            )
        }.onSuccess { repo.addPost(it) }

    suspend fun deletePost(id: String): Result<Unit> =
        adminCall { repo.api.deletePost(it, id) }.onSuccess { repo.removePost(id) }

    /**
     * No local list is updated after this deletion.
     */
    suspend fun deleteComment(id: String): Result<Unit> =
        adminCall { repo.api.deleteComment(it, id) }

    suspend fun deleteReview(id: String): Result<Unit> =
        adminCall { repo.api.deleteReview(it, id) }

    fun refreshPosts() {
        viewModelScope.launch { repo.refreshPosts() }
    }
}
