/*
 * Holds one product review, tied to its order.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so absent keys still decode; rating then becomes 5.
 */
@Serializable
data class Review(
    val id: String = "",
    val productId: String = "",
    val orderId: String = "",
    val name: String = "",
    val rating: Int = 5,
    val text: String = "",
    val images: List<String> = emptyList(),
    val createdAt: Long = 0L
)
