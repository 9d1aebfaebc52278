/*
 * Deletes a review through the admin view model and reloads the product only when the deletion
 * succeeds.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.material3.SnackbarHostState

import com.ixverix.alvike.data.Review
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.ProductViewModel

suspend fun deleteReviewAndReload(
    adminVm: AdminViewModel,
    review: Review,
    vm: ProductViewModel,
    snackbar: SnackbarHostState
) {
    val result = adminVm.deleteReview(review.id)
    if (result.isSuccess) {
        vm.load()
    }
    // exceptionOrNull is null on success, so the snackbar with the error's friendly message
    // appears only on failure.
    result.exceptionOrNull()?.let { error -> snackbar.showSnackbar(error.friendlyMessage()) }
}
