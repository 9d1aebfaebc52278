/*
 * Maps an index to its item's key; out-of-range indexes throw.
 */
package com.ixverix.alvike.ui.screens.admin

class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
