package com.ixverix.alvike.ui.viewmodel

import com.ixverix.alvike.data.Order

/** Loads all orders for the admin with the given PIN. */
class AdminOrdersLoad(private val vm: AdminViewModel) {
    /**
     * The PIN is passed straight through; this class never stores it.
     */
    suspend operator fun invoke(pin: String): List<Order> = vm.repo.api.adminOrders(pin)
}
