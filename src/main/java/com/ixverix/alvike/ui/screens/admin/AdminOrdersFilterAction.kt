/*
 * Each call sets the shared filter state to the fixed string s.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.MutableState

private class AdminOrdersFilterAction(
    private val s: String,
    private val filterDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() { filterDelegate.value = s }
}
