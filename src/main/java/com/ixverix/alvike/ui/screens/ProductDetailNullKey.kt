package com.ixverix.alvike.ui.screens

// Default item key for the reviews list: no explicit key
object ProductDetailNullKey : (Any?) -> Nothing? {
    /**
     * A null key makes the list fall back to position-based item keys.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
