/*
 * Serializable bundle of store settings and the product list, with defaults for both.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/**
 * The defaults let input that lacks either field still decode, giving default settings or an empty
 * list.
 */
@Serializable
data class BootstrapResponse(
    val settings: StoreSettings = StoreSettings(),
    val products: List<Product> = emptyList(),
)
