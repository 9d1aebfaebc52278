/*
 * Turns a key function for reviews into a lookup by index; an index outside the list throws.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.data.Review

class ProductDetailKeyLookup(
    private val key: (Review) -> Any,
    private val items: List<Review>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
