/*
 * Collects the checkout form, checks the cart and customer details, and sends the order. The form
 * starts from the saved customer profile, and every edit through update clears any shown error.
 * submit builds a cart summary from the current cart, products and settings, stops at the first
 * failing check, and then launches the order request. On success it saves the profile, stores the
 * order, empties the cart and records the new order id; on failure it shows a message.
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.CartItem
import com.ixverix.alvike.data.CustomerProfile
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.safeCall
import com.ixverix.alvike.data.summarizeCart
import com.ixverix.alvike.ui.components.fcfa

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Último paso de la compra: validar la cesta y enviar el pedido. */
class CheckoutViewModel(private val repo: AlvikeRepository) : ViewModel() {

    val settings: StateFlow<StoreSettings> = repo.settings
    val cart: StateFlow<List<CartItem>> = repo.cart
    val products: StateFlow<List<Product>> = repo.products

    /**
     * The form is filled from the profile once, at construction, so later profile changes do not
     * refill it.
     */
    private val _state = MutableStateFlow(repo.profile.value.let {
        CheckoutState(name = it.name, phone = it.phone, city = it.city, address = it.address)
    })
    val state: StateFlow<CheckoutState> = _state.asStateFlow()

    // Cualquier cambio del formulario borra el error mostrado.
    fun update(transform: (CheckoutState) -> CheckoutState) = _state.update { transform(it).copy(error = null) }

    fun submit() {
        // This snapshot is what gets sent, so edits made after tapping submit do not change the
        // order.
        val st = _state.value
        if (st.isSubmitting) return
        val summary = summarizeCart(repo.cart.value, repo.products.value, repo.settings.value)
        val missingDesign = summary.lines.firstOrNull { it.needsDesign }
        // Checks run in order and the first match wins, so an empty cart with a blank name reports
        // only the empty cart.
        val error: String? = when {
            summary.isEmpty -> "Tu cesta está vacía"
            !summary.meetsMinimum ->
                "El pedido mínimo es de ${fcfa(summary.minOrder)}. Te faltan ${fcfa(summary.missingForMinimum)}."
            missingDesign != null ->
                "Describe tu diseño para «${missingDesign.product.name}» en la cesta"
            st.name.isBlank() -> "Escribe tu nombre"
            // Only digits are counted, so "12-34-56" passes with six digits, while "+23 61" has
            // four and is rejected.
            st.phone.count { it.isDigit() } < 6 -> "Escribe un número de teléfono válido"
            st.city.isBlank() -> "Elige tu ciudad de entrega"
            else -> null
        }
        if (error != null) { _state.update { it.copy(error = error) }; return }

        // Solo se reserva (anticipo) si se eligió ese plan y la cesta lo permite.
        val plan = if (st.plan != "reserva" || !summary.canReserve) "completo" else "reserva"
        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }
            safeCall {
                repo.api.createOrder(
                    OrderRequest(
                        items = summary.lines.map {
                            OrderItemRequest(it.product.id, it.item.qty, it.customizationText)
                        },
                        plan = plan,
                        method = st.method,
                        customerName = st.name.trim(),
                        phone = st.phone.trim(),
                        city = st.city,
                        address = st.address.trim(),
                        notes = st.notes.trim(),
                        deviceId = repo.local.deviceId,
                    )
                )
            }.onSuccess { order ->
                repo.saveProfile(
                    CustomerProfile(
                        st.name.trim(), st.phone.trim(), st.city, st.address.trim(),
                    )
                )
                // These steps run only after the order is created, so a failed request leaves the
                // cart and profile untouched.
                repo.upsertOrder(order)
                repo.clearCart()
                _state.update { it.copy(isSubmitting = false, createdOrderId = order.id) }
            }.onFailure { e ->
                _state.update { it.copy(isSubmitting = false, error = e.friendlyMessage()) }
            }
        }
    }
}
