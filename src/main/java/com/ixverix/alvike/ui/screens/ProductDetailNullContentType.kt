/*
 * Supplies the content-type function for the product reviews list, mapping every review to null.
 */
package com.ixverix.alvike.ui.screens

// Default content type for the reviews list: no explicit content type
object ProductDetailNullContentType : (Any?) -> Nothing? {
    /**
     * A null content type lets every review share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
