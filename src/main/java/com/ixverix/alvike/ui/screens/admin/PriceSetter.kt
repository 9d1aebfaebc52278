/*
 * Forwards raw price text, unparsed, to the editor view model's setPrice.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel

private class PriceSetter(private val vm: ProductEditorViewModel) : (String) -> Unit {
    override fun invoke(price: String) { vm.setPrice(price) }
}
