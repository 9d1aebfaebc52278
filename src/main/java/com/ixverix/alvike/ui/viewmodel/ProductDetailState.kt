package com.ixverix.alvike.ui.viewmodel

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.Review

/** Ürün detay ekranının durumu. */
data class ProductDetailState(
    val product: Product? = null,
    val reviews: List<Review> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
