package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.ixverix.alvike.data.Order

private class SetToDeleteAction(
    private val order: Order,
    private val toDeleteDelegate: MutableState<Order?>,
) : () -> Unit {
    /**
     * Only marks the order as pending deletion; nothing is deleted here.
     */
    override fun invoke() { toDeleteDelegate.value = order }
}
