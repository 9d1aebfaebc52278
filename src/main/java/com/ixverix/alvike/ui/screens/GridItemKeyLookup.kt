package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Product

/** Resolve stable keys for a grid by applying [key] to the item at an index. */
internal class GridItemKeyLookup(
    private val key: (Product) -> Any,
    private val items: List<Product>,
) : (Int) -> Any {
    /**
     * Index must be within items. Compose lazy grids require the resulting keys to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
