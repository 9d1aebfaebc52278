/*
 * Turns a content-type function over items into a lookup by list index.
 */
package com.ixverix.alvike.ui.screens

class ProductDetailContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
