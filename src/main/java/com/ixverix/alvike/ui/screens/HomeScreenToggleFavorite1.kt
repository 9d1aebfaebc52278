package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Forwards the string unchanged to toggleFavorite on the bound AppViewModel receiver.
 */
internal class HomeScreenToggleFavorite1(
    private val receiver: Any?,
) : (String) -> Unit {
    override fun invoke(
        p0: String,
    ) {
        (receiver as AppViewModel).toggleFavorite(p0)
    }
}
