package com.ixverix.alvike.ui.screens

// Default content type for cart lines: no content type.
object CartLineItemsDefaultContentType : (@ParameterName(name = "item") Any?) -> Any? {
    /**
     * Returning null for every item gives all cart lines one shared content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
