/*
 * Decodes a product with its reviews; absent "reviews" decodes as an empty list.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductResponse(val product: Product, val reviews: List<Review> = emptyList())
