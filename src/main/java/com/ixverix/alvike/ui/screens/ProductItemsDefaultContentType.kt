package com.ixverix.alvike.ui.screens

// Default content type for suggested products: no content type.
object ProductItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every product gives all suggestions one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
