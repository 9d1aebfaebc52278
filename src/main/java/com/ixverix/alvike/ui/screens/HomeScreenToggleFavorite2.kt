package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same binding as HomeScreenToggleFavorite1; a receiver that is not an AppViewModel makes invoke
 * throw.
 */
private class HomeScreenToggleFavorite2(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, AppViewModel::class.java, "toggleFavorite", "toggleFavorite(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(
        p0: String,
    ) {
        (receiver as AppViewModel).toggleFavorite(p0)
    }
}
