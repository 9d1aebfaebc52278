package com.ixverix.alvike.ui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.ReferenceRequest
import com.ixverix.alvike.data.Review
import com.ixverix.alvike.data.ReviewRequest
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.safeCall
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel de un pedido concreto: lo sigue en el repositorio, refresca los pedidos cuando hace
 * falta y envía la referencia del pago y las reseñas.
 */
class OrderViewModel(
    private val app: AlvikeApplication,
    private val orderId: String,
) : ViewModel() {

    private val repo = app.repository

    val settings: StateFlow<StoreSettings> = repo.settings

    /** El pedido en sí (se mantiene al día mientras los pedidos estén actualizados). */
    val order: StateFlow<Order?> = repo.orders
        .map { list -> list.firstOrNull { it.id == orderId } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, repo.orders.value.firstOrNull { it.id == orderId })

    /**
     * order already holds the local match, taken from repo.orders.value, so this check sees it
     * before any collection runs.
     */
    init {
        // Trae los pedidos si el pedido no está en local
        if (order.value == null) refresh()
    }

    fun refresh() {
        // Runs without waiting for the result and is cancelled when the ViewModel is cleared.
        viewModelScope.launch { repo.refreshOrders() }
    }

    fun isMine(order: Order): Boolean = repo.isMine(order)

    /** Envía la referencia del pago y, si sale bien, actualiza el pedido en local. */
    suspend fun submitReference(reference: String): Result<Order> = safeCall {
        repo.api.submitReference(
            orderId,
            ReferenceRequest(deviceId = repo.local.deviceId, reference = reference.trim()),
        )
    }.onSuccess { updated ->
        repo.upsertOrder(updated)
    }

    /** Envía una reseña (estrellas, texto y fotos) de un producto. */
    suspend fun submitReview(
        productId: String,
        rating: Int,
        text: String,
        name: String,
        photos: List<Uri>,
    ): Result<Review> = safeCall {
        // Photos upload one at a time, before the review is created. If any upload throws,
        // createReview is never called.
        val urls = photos.map { uri -> repo.upload(app, uri, null).first }
        repo.api.createReview(
            ReviewRequest(
                orderId = orderId,
                productId = productId,
                deviceId = repo.local.deviceId,
                rating = rating,
                text = text.trim(),
                name = name.trim(),
                images = urls,
            ),
        )
    }.onSuccess {
        // Actualización local: el pedido queda reseñado cuando lo están todos los productos de sus líneas
        order.value?.let { cur ->
            val merged = (cur.reviewedIds.ifEmpty { if (cur.reviewed) listOf(cur.productId) else emptyList() } + productId).distinct()
            // When reviewedIds is empty but the order is flagged reviewed, its single productId
            // counts as already reviewed. An order with no lines comes out as fully reviewed,
            // because all() is true on an empty list.
            val allDone = cur.lines.all { merged.contains(it.productId) }
            repo.upsertOrder(cur.copy(reviewed = allDone, reviewedIds = merged))
        }
    }
}
