package com.ixverix.alvike.ui.screens

/**
 * Returns null for every argument, including null.
 */
object ProductRowItemsDefaultKey : Function1<Any?, Void?> {
    override fun invoke(
        p0: Any?,
    ): Void? {
        return null
    }
}
