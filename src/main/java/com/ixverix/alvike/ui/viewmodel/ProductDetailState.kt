package com.ixverix.alvike.ui.viewmodel

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.Review

/** Estado de la pantalla de detalle del producto. */
data class ProductDetailState(
    val product: Product? = null,
    val reviews: List<Review> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
