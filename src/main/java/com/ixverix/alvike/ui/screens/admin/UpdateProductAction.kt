/*
 * Callback handing the view model a transform that sets the category to the fixed text.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel

internal class UpdateProductAction(private val vm: ProductEditorViewModel, private val text: String) : () -> Unit {
    override fun invoke() {
        vm.update(ProductCopier(text))
    }
}
