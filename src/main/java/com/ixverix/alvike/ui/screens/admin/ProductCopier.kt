/*
 * Returns a copy of the product with its category replaced by text.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.data.Product

internal class ProductCopier(private val text: String) : (Product) -> Product {
    override fun invoke(product: Product) =
        product.copy(category = text)
}
