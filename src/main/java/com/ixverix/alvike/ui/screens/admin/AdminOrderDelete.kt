package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

// Borra el pedido y avisa del resultado en el snackbar.
internal suspend fun deleteOrderAndNotify(vm: AdminViewModel, order: Order, snackbar: SnackbarHostState) {
    // showSnackbar suspends, so this returns only after the snackbar is gone; failures show
    // friendlyMessage.
    vm.deleteOrder(order.id).onSuccess { snackbar.showSnackbar("Pedido borrado") }
        .onFailure { snackbar.showSnackbar(friendlyMessage(it)) }
}
