package com.ixverix.alvike.ui.screens

/** Resolve stable keys for a grid by applying [key] to the item at an index. */
internal class GridItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Index must be within items. Compose lazy grids require the resulting keys to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
