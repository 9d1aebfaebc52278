package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Same binding as HomeScreenToggleFavorite1; a receiver that is not an AppViewModel makes invoke
 * throw.
 */
internal class HomeScreenToggleFavorite2(
    private val receiver: Any?,
) : (String) -> Unit {
    override fun invoke(
        p0: String,
    ) {
        (receiver as AppViewModel).toggleFavorite(p0)
    }
}
