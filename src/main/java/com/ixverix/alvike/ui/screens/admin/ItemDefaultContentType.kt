package com.ixverix.alvike.ui.screens.admin

/** Default content type when the caller omits a content type lambda. */
object ItemDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
