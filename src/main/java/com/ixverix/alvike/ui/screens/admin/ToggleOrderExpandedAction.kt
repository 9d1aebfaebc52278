/*
 * Toggles the shared expanded id between this order's id and null; only one id is held, so
 * expanding this order collapses any other.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.ixverix.alvike.data.Order

private class ToggleOrderExpandedAction(
    private val order: Order,
    private val expandedDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expandedDelegate.value = if (expandedDelegate.value == order.id) null else order.id
    }
}
