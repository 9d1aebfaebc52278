package com.ixverix.alvike.ui.viewmodel

/** Asks the backend for the admin status. */
class AdminStatusCall(private val vm: AdminViewModel) {
    /**
     * Unlike the order and product loads, this call sends no PIN.
     */
    suspend operator fun invoke(): Boolean = vm.repo.api.adminStatus()
}
