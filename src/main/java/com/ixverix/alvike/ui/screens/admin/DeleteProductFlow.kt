/*
 * Deletes one product through the view model and reports the outcome in a snackbar, using
 * friendlyMessage for failures.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

internal class DeleteProductFlow(private val vm: AdminViewModel, private val product: Product, private val snackbar: SnackbarHostState) {

    suspend fun run() {
        // Because showSnackbar suspends, run does not return until the snackbar closes.
        vm.deleteProduct(product.id).onSuccess { snackbar.showSnackbar("Producto borrado") }.onFailure { snackbar.showSnackbar(it.friendlyMessage()) }
    }
}
