/*
 * Bundles one product review with its order, product and device identifiers, serializable through
 * kotlinx.serialization.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewRequest(
    val orderId: String,
    val productId: String,
    val deviceId: String,
    val rating: Int,
    val text: String,
    val name: String,
    val images: List<String>
)
