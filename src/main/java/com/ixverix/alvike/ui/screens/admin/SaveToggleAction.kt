/*
 * Flips a product's published flag and saves it through the view model in a coroutine launched on
 * the given scope, then shows a snackbar with the outcome.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveToggleAction(private val scope: CoroutineScope, private val vm: AdminViewModel, private val product: Product, private val snackbar: SnackbarHostState) : () -> Unit {

    override fun invoke() {
        scope.launch {
            // The copy inverts published, so true becomes false, but the message reads the saved
            // result's flag.
            val result = vm.saveProduct(product.copy(published = !product.published))
            result.onSuccess { saved ->
                snackbar.showSnackbar(if (saved.published) "Publicado" else "Oculto al público")
            }.onFailure { snackbar.showSnackbar(it.friendlyMessage()) }
        }
    }
}
