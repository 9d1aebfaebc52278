package com.ixverix.alvike.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ixverix.alvike.data.Comment

/** Pinta el comentario [index] de la lista con su acción de borrar. */
@Composable
private fun CommentListItem(
    comments: List<Comment>,
    pin: State<*>,
    toDelete: MutableState<Comment?>,
    index: Int,
) {
    val c = comments[index]
    // Keyed on c so the callback is rebuilt only when this comment changes, not on every
    // recomposition.
    val onDelete = remember(c) { commentDeleteRequest(c, toDelete) }
    CommentItem(c, pin.value != null, onDelete)
}
