package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.data.OrderStatus
import com.ixverix.alvike.ui.components.GoldChip

/** Chip de estado de un pedido del admin; al pulsar un estado distinto del
 *  actual envía un OrderPatch con solo ese estado. */
@Composable
private fun LazyItemScope.AdminOrderCardItemContent(
    items: List<String>,
    index: Int,
    order: Order,
    onPatch: (OrderPatch, String) -> Unit,
) {
    val status = items[index]
    val selected = order.status == status
    GoldChip(
        label = OrderStatus.label(status),
        selected = selected,
        onClick = remember(order, status, onPatch) {
            {
                // Tapping the chip for the current status sends no patch and shows no message.
                if (order.status != status) {
                    onPatch(OrderPatch(status = status), "Estado: ${OrderStatus.label(status)}")
                }
            }
        },
    )
}
