package com.ixverix.alvike.ui.viewmodel

import com.ixverix.alvike.data.Product

/** Orders products newest first by their creation time. */
class ProductCreatedAtDescending : Comparator<Product> {
    /**
     * Arguments are swapped from natural order, so later createdAt sorts first.
     */
    override fun compare(a: Product, b: Product) = b.createdAt.compareTo(a.createdAt)
}
