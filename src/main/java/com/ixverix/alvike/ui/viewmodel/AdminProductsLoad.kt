package com.ixverix.alvike.ui.viewmodel

import com.ixverix.alvike.data.Product

/** Loads all products for the admin with the given PIN. */
class AdminProductsLoad(private val vm: AdminViewModel) {
    /**
     * Returns the backend's list unchanged; any sorting is left to callers.
     */
    suspend operator fun invoke(pin: String): List<Product> = vm.repo.api.adminProducts(pin)
}
