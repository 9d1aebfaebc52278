package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Product

// Resolves the key of the product at a lazy-list index.
class ProductItemsKey(
    val key: (Product) -> Any,
    val items: List<Product>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
