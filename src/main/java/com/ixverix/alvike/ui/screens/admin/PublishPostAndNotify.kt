/*
 * Creates a community post from the caption, the picked media and an optional product, then
 * reports the result in a snackbar.
 */
package com.ixverix.alvike.ui.screens.admin

import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

internal suspend fun publishPostAndNotify(
    model: AdminViewModel,
    pickedUri: Uri,
    productId: String?,
    caption: MutableState<String>,
    snackbar: SnackbarHostState,
    media: MutableState<Uri?>,
    productName: MutableState<String>,
    isPublishing: MutableState<Boolean>
) {
    model.createPost(
        caption.value,
        pickedUri,
        productId
    ).onSuccess {
        // On success the form resets: media is cleared, the caption is emptied and the product
        // label returns to its default.
        media.value = null
        caption.value = ""
        productName.value = "Sin producto"
        snackbar.showSnackbar("Publicado en la comunidad")
    }.onFailure { snackbar.showSnackbar(friendlyMessage(it)) }
    // Runs after either outcome, but only once the suspending showSnackbar call returns.
    isPublishing.value = false
}
