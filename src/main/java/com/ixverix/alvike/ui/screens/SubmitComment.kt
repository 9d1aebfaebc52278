package com.ixverix.alvike.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.PostViewModel

/**
 * Envía el comentario. El resultado llega como [Result]: si sale bien se limpian
 * texto y valoración; si falla se muestra un mensaje legible con [friendlyMessage].
 */
private suspend fun submitComment(
    vm: PostViewModel,
    name: MutableState<String>,
    text: MutableState<String>,
    rating: MutableState<Int>,
    snackbar: SnackbarHostState,
    isSending: MutableState<Boolean>,
) {
    // A blank name is sent as "Cliente"; the text and rating go unchanged.
    val result = vm.addComment(
        name.value.ifBlank { "Cliente" },
        text.value,
        rating.value,
    )
    if (result.isSuccess) {
        text.value = ""
        rating.value = 0 // el nombre se conserva
    } else {
        result.exceptionOrNull()?.let { snackbar.showSnackbar(it.friendlyMessage()) }
    }
    // This runs only after showSnackbar returns, so on failure sending stays true until the
    // message is dismissed.
    isSending.value = false
}
