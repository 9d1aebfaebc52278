package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

import kotlinx.coroutines.CoroutineScope

/** Item content of the admin order list: one expandable card per order. */
class AdminOrderItemContent(
    private val items: List<Order>,
    private val expanded: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val vm: AdminViewModel,
    private val snackbar: SnackbarHostState,
    private val toDelete: MutableState<Order?>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An out-of-range index throws; index must lie within items.
        val order = this.items[index]
        // expanded holds at most one id, so only one card is open at a time; null means all
        // collapsed.
        val isExpanded = this.expanded.value == order.id
        // Tapping an expanded card collapses it, otherwise it becomes the expanded one.
        val onExpand: () -> Unit = remember(this.expanded, order) {
            { expanded.value = if (expanded.value == order.id) null else order.id }
        }
        // Keyed on order, so the lambda is rebuilt when that order changes.
        val onAction: (OrderPatch, String) -> Unit = remember(this.coroutineScope, this.vm, order) {
            { patch, message -> patchOrder(coroutineScope, vm, snackbar, order, patch, message) }
        }
        // Marks the order for deletion; confirmation happens elsewhere on the screen.
        val onDelete: () -> Unit = remember(order) {
            { toDelete.value = order }
        }
        AdminOrderCard(order, isExpanded, onExpand, onAction, onDelete, vm.settings.collectAsStateWithLifecycle().value.storeName)
    }
}
