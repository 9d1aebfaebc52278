/*
 * Serializable payload carrying an order's line items, plan, method, customer contact and delivery
 * details, and device id.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable data class OrderRequest(
    val items: List<OrderItemRequest>, val plan: String, val method: String,
    val customerName: String, val phone: String, val city: String, val address: String,
    val notes: String, val deviceId: String,
)
