package com.ixverix.alvike.ui.screens

import androidx.compose.runtime.MutableState
import com.ixverix.alvike.data.Comment

/** Marca [c] como el comentario pendiente de borrar. */
internal fun commentDeleteRequest(c: Comment, toDelete: MutableState<Comment?>): () -> Unit = {
    toDelete.value = c
}
