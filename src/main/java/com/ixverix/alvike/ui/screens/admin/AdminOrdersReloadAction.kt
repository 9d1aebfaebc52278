/*
 * Calls loadOrders on the held view model each time it is invoked.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.AdminViewModel

private class AdminOrdersReloadAction(
    private val vm: AdminViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadOrders()
}
