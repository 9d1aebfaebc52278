/*
 * Provides one shared function object for lists that need the same content type for every item.
 */
package com.ixverix.alvike.ui.screens

/**
 * Returns null for every argument, including null.
 */
object ProductRowItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(
        item: Any?,
    ): Nothing? {
        return null
    }
}
