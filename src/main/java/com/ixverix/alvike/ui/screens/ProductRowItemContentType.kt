/*
 * Maps a lazy-list index to the content type of the product at that index in items.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Product

class ProductRowItemContentType(
    private val contentType: (Product) -> Any?,
    private val items: List<Product>,
) : (Int) -> Any? {
    override fun invoke(
        index: Int,
    ): Any? {
        return contentType(items[index])
    }
}
