/*
 * Holds one order as a serializable record with integer money amounts, and derives from it the
 * unpaid balance, the reservation flag, its line items and the next product awaiting review. The
 * review lookup builds on the line list and the reviewed set, so an order with no items still
 * offers its main product for review.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode records that omit any field.
 */
@Serializable
data class Order(
    val id: String = "",
    val code: String = "",
    val deviceId: String = "",
    val productId: String = "",
    val productName: String = "",
    val productImage: String = "",
    val section: String = "tienda",
    val qty: Int = 1,
    val unitPrice: Int = 0,
    val basePrice: Int = 0,
    val customizationFee: Int = 0,
    val customization: String = "",
    val deliveryFee: Int = 0,
    val total: Int = 0,
    val plan: String = "completo",
    val reservePercent: Int = 100,
    val payNow: Int = 0,
    val method: String = "movil",
    val amountPaid: Int = 0,
    val status: String = "pendiente",
    val customerName: String = "",
    val phone: String = "",
    val city: String = "",
    val address: String = "",
    val notes: String = "",
    val paymentReference: String = "",
    val adminNote: String = "",
    val reviewed: Boolean = false,
    val items: List<OrderItem> = emptyList(),
    val subtotal: Int = 0,
    val reviewedIds: List<String> = emptyList(),
    val createdAt: Long = 0,
    val updatedAt: Long = 0
) {
    /**
     * Overpayment clamps to zero: total 500 with amountPaid 700 gives 0, not -200.
     */
    val remaining: Int get() = (total - amountPaid).coerceAtLeast(0)
    val isReservation: Boolean get() = plan == "reserva"
    // Without items, the order's own product fields form a single line.
    val lines: List<OrderItem> get() = items.ifEmpty {
        // The last argument is unitPrice times qty, such as 150 × 2 = 300.
        listOf(OrderItem(productId, productName, productImage, section, qty, basePrice, customizationFee, customization, unitPrice, unitPrice * qty))
    }
    // A reviewed order without reviewedIds counts its main product as reviewed.
    private val reviewedSet: Set<String> get() = if (reviewedIds.isEmpty() && reviewed) setOf(productId) else reviewedIds.toSet()
    /**
     * distinctBy keeps only the first line per productId, so a repeated product is asked for once.
     * Yields null when every product is reviewed.
     */
    val nextToReview: OrderItem? get() = lines.distinctBy { it.productId }.firstOrNull { it.productId !in reviewedSet }
}
