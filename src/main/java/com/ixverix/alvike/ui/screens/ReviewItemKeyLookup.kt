/*
 * Turns a per-item key function into a key lookup by list index.
 */
package com.ixverix.alvike.ui.screens

class ReviewItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
