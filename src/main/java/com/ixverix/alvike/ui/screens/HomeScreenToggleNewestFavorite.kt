/*
 * Gives Inicio's Novedades row its own toggle object, which HomeScreen keeps once per view model
 * through remember(vm).
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Same binding as HomeScreenToggleFeaturedFavorite, for the newest products' row.
 */
internal class HomeScreenToggleNewestFavorite(
    private val receiver: AppViewModel,
) : (String) -> Unit {
    override fun invoke(
        productId: String,
    ) {
        receiver.toggleFavorite(productId)
    }
}
