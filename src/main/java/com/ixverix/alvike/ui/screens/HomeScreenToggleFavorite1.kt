package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Forwards the string unchanged to toggleFavorite on the bound AppViewModel receiver.
 */
private class HomeScreenToggleFavorite1(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, AppViewModel::class.java, "toggleFavorite", "toggleFavorite(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(
        p0: String,
    ) {
        (receiver as AppViewModel).toggleFavorite(p0)
    }
}
