/*
 * Reads the shared filter and orders state for the status at each index, counts the matching
 * orders, and writes that status into the filter when its chip is tapped.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderStatus
import com.ixverix.alvike.ui.components.GoldChip

/** Item content of the status filter row: a chip with the status label and its order count. */
class AdminOrderStatusChip(
    private val items: List<String>,
    private val filter: MutableState<String?>,
    private val orders: State<List<Order>>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val s = this.items[index]
        // The count is taken again from the latest orders on each recomposition, so a status with
        // no orders shows (0).
        val count = this.orders.value.count { it.status == s }
        val label = OrderStatus.label(s) + " (" + count + ")"
        val selected = this.filter.value == s
        // Tapping an already selected chip stores the same value again, so this chip never clears
        // the filter.
        val onClick: () -> Unit = remember(this.filter, s) {
            { filter.value = s }
        }
        GoldChip(label, selected, onClick)
    }
}
