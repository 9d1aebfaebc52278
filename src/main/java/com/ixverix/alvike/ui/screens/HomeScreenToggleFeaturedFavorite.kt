/*
 * Adapts AppViewModel.toggleFavorite into a plain (String) -> Unit object that Inicio's featured
 * row holds across recompositions.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Forwards the product id unchanged to toggleFavorite on the bound AppViewModel receiver.
 */
internal class HomeScreenToggleFeaturedFavorite(
    private val receiver: AppViewModel,
) : (String) -> Unit {
    override fun invoke(
        productId: String,
    ) {
        receiver.toggleFavorite(productId)
    }
}
