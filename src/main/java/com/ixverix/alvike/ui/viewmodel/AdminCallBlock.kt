package com.ixverix.alvike.ui.viewmodel

/**
 * Runs an admin call with the PIN the view model currently holds and returns the call's result.
 */
class AdminCallBlock<T>(
    private val vm: AdminViewModel,
    private val block: suspend (pin: String) -> T,
) {
    /**
     * The PIN is read each time this runs, not when it is built.
     */
    suspend operator fun invoke(): T = block(vm.requirePin())
}
