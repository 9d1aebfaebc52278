/*
 * Decodes a products list; a missing products field becomes an empty list.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductsResponse(val products: List<Product> = emptyList())
