/*
 * Wraps a product view model's load call as a no-argument callback.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.ProductViewModel

internal class ProductLoadReference(private val receiver: ProductViewModel) : () -> Unit {
    override fun invoke() {
        receiver.load()
    }
}
