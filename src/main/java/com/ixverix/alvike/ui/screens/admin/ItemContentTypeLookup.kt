/*
 * Maps an index to its item's content type; bad indexes throw.
 */
package com.ixverix.alvike.ui.screens.admin

class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
