/*
 * Each invocation asks the view model to load the orders again.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.AdminViewModel

private class AdminOrdersRetryAction(
    private val vm: AdminViewModel,
) : () -> Unit {
    override fun invoke() = vm.loadOrders()
}
