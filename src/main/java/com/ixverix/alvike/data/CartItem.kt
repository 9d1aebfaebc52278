package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** A cart entry. It carries no price; prices come from the catalog. */
@Serializable
data class CartItem(
    val productId: String,
    val qty: Int = 1,
    val wantsCustomization: Boolean = false,
    val customization: String = "",
)
