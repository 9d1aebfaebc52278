/*
 * Serializable order line with product id, quantity and customization text; no field has a
 * default.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderItemRequest(
    val productId: String,
    val qty: Int,
    val customization: String,
)
