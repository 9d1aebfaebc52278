package com.ixverix.alvike.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.ixverix.alvike.data.Comment
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.PostViewModel

/** Borra el comentario del almacén y, si salió bien, lo quita de la lista visible. */
private suspend fun deleteAndRemoveComment(
    adminVm: AdminViewModel,
    comment: Comment,
    vm: PostViewModel,
    snackbar: SnackbarHostState,
) {
    val result = adminVm.deleteComment(comment.id)
    // The visible list changes only after the stored delete succeeds; on failure the comment stays
    // and an error shows.
    if (result.isSuccess) {
        // Quita el comentario de la lista en memoria.
        vm.removeComment(comment.id)
    } else {
        result.exceptionOrNull()?.let { snackbar.showSnackbar(it.friendlyMessage()) }
    }
}
