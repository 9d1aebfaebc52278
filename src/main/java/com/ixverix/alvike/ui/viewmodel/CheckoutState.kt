/*
 * Holds the checkout form's fields and submission status as one immutable value, starting empty
 * with plan "reserva" and method "movil".
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.compose.runtime.Immutable

/**
 * Every property is a val, so changes go through copy(), which keeps Compose's stability promise
 * true.
 */
@Immutable
data class CheckoutState(
    val name: String = "",
    val phone: String = "",
    val city: String = "",
    val address: String = "",
    val notes: String = "",
    val plan: String = "reserva",
    val method: String = "movil",
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val createdOrderId: String? = null,
)
