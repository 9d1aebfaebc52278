package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.CartLine

// Resolves the content type of the cart line at a lazy-list index.
class CartLineItemsContentType(
    val contentType: (CartLine) -> Any?,
    val items: List<CartLine>
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
