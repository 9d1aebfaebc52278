/*
 * Adapts a per-item key function into a lookup by list index.
 */
package com.ixverix.alvike.ui.screens.admin

class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
