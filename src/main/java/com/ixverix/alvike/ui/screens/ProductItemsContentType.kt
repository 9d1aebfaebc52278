package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Product

// Resolves the content type of the product at a lazy-list index.
class ProductItemsContentType(
    val contentType: (Product) -> Any?,
    val items: List<Product>
) : (@ParameterName(name = "index") Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
