package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Receiver must be an AppViewModel, otherwise invoke throws ClassCastException.
 */
internal class HomeScreenRefresh(
    private val receiver: Any?,
) : () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).refresh()
    }
}
