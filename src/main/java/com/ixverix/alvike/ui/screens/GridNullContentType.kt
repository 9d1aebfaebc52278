package com.ixverix.alvike.ui.screens

/** Default content type for grid items: null for every item. */
internal object GridNullContentType : (Any?) -> Any? {
    /**
     * Every item shares one null content type, so any composed item can be reused for any other.
     */
    override fun invoke(item: Any?): Any? = null
}
