package com.ixverix.alvike.ui.screens

// Default content type for suggested products: no content type.
object ProductItemsDefaultContentType : (@ParameterName(name = "item") Any?) -> Any? {
    /**
     * Returning null for every product gives all suggestions one shared content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
