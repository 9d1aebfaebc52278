package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Receiver must be an AppViewModel, otherwise invoke throws ClassCastException.
 */
private class HomeScreenRefresh(
    receiver: Any?,
) : FunctionReferenceImpl(0, receiver, AppViewModel::class.java, "refresh", "refresh()V", 0), () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).refresh()
    }
}
