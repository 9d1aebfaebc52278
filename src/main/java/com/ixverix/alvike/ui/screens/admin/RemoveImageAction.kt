/*
 * Callback passing its fixed URL to the editor view model's removeImage.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel

internal class RemoveImageAction(private val vm: ProductEditorViewModel, private val url: String) : () -> Unit {
    override fun invoke() { vm.removeImage(url) }
}
