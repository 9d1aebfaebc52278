package com.ixverix.alvike.ui.screens

// Default item key for the review photos list: no explicit key
object ReviewItemNullKey : (Any?) -> Nothing? {
    /**
     * A null key makes the photo list fall back to position-based item keys.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
