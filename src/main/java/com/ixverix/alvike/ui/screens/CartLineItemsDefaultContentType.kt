package com.ixverix.alvike.ui.screens

// Default content type for cart lines: no content type.
object CartLineItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all cart lines one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
