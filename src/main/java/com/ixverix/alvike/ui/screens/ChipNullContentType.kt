package com.ixverix.alvike.ui.screens

/** Default content type for chip items: null for every item. */
internal object ChipNullContentType : (Any?) -> Any? {
    /**
     * Every chip shares one null content type, so compositions are interchangeable.
     */
    override fun invoke(item: Any?): Any? = null
}
