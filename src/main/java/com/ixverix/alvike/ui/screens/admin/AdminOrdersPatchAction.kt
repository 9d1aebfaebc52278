/*
 * Wraps one order with its coroutine scope, view model and snackbar into a two-argument callback,
 * so callers supply only the patch and message.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import kotlinx.coroutines.CoroutineScope

/** Pasa el parche y su mensaje, junto con el pedido, a patchOrder. */
internal class AdminOrdersPatchAction(
    private val order: Order,
    private val scope: CoroutineScope,
    private val vm: AdminViewModel,
    private val snackbar: SnackbarHostState,
) : (OrderPatch, String) -> Unit {
    override fun invoke(patch: OrderPatch, message: String) {
        // Arguments must follow patchOrder's parameter order: scope, vm, snackbar, order, then
        // patch and message.
        patchOrder(scope, vm, snackbar, order, patch, message)
    }
}
