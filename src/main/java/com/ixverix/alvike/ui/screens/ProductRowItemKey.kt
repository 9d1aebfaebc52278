/*
 * Maps a lazy-list index to the key of the product at that index, which must lie within items.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Product

class ProductRowItemKey(
    private val key: (Product) -> Any,
    private val items: List<Product>,
) : (Int) -> Any {
    override fun invoke(
        index: Int,
    ): Any {
        return key(items[index])
    }
}
