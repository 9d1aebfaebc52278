package com.ixverix.alvike.ui.screens.admin

// Default content type for lazy list items: always null.
private object ItemsDefaultKeyNested : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
