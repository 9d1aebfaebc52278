package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Refreshes the bound AppViewModel on each call.
 */
internal class HomeScreenRefresh(
    private val receiver: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
