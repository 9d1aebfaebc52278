/*
 * Supplies the content-type function for a review's photo row, mapping every photo to null.
 */
package com.ixverix.alvike.ui.screens

// Default content type for the review photos list: no explicit content type
object ReviewItemNullContentType : (Any?) -> Nothing? {
    /**
     * A null content type lets every photo share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
