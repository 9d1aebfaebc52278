/*
 * Serializable order line with product details, quantity and integer price fields; every field has
 * a default, so JSON missing any key still decodes into an item.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderItem(
    val productId: String = "",
    val name: String = "",
    val image: String = "",
    val section: String = "tienda",
    val qty: Int = 1,
    val basePrice: Int = 0,
    val customizationFee: Int = 0,
    val customization: String = "",
    val unitPrice: Int = 0,
    val lineTotal: Int = 0,
)
