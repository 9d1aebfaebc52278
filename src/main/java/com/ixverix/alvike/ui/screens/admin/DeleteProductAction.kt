/*
 * Deletes the product held in the draft state, then pops the back stack on success or shows a
 * snackbar message on failure.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

private class DeleteProductAction(
    private val adminVm: AdminViewModel,
    private val draftState: State<Product>,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState
) {
    suspend fun run() {
        // The id is read when run is called, not at construction, so later draft edits count.
        val id = draftState.value.id
        val outcome = adminVm.deleteProduct(id)
        if (outcome.isSuccess) nav.popBackStack()
        else outcome.exceptionOrNull()?.let { snackbar.showSnackbar(it.friendlyMessage()) }
    }
}
