/*
 * Deletes a post through the admin view model and reports the result in a snackbar: a fixed
 * message on success, or the error's friendly message on failure.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

internal suspend fun deletePostAndNotify(
    model: AdminViewModel,
    post: Post,
    snackbar: SnackbarHostState
) {
    model.deletePost(post.id)
        .onSuccess { snackbar.showSnackbar("Publicación borrada") }
        .onFailure {
            snackbar.showSnackbar(friendlyMessage(it))
        }
}
