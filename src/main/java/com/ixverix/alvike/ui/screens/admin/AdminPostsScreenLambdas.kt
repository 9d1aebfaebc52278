/*
 * Builds the confirmation dialog shown before a post is deleted, along with a delete icon. The
 * labels, title and note are top-level vals, so each lambda is created once and then handed to the
 * AlertDialog and TextButton slots. DeletePostDialog sends onDismiss to both outside dismissal and
 * the cancel button, and sends onConfirm only to the delete button.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A translucent black rounded backing with padding keeps the white glyph visible against light
 * backgrounds.
 */
private val deletePostIcon: @Composable () -> Unit = {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = "Borrar publicación",
                        tint = Color.White,
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(10.dp))
                            .padding(6.dp)
                    )
                }
/**
 * Private to this file, so the same names in sibling files of this package do not clash; the
 * RowScope receiver matches the content slot of TextButton.
 */
private val deleteButton: @Composable RowScope.() -> Unit = { Text("Borrar", color = MaterialTheme.colorScheme.error) }
private val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancelar") }
private val deletePostTitle: @Composable () -> Unit = { Text("¿Borrar publicación?") }
private val deleteCommentsNote: @Composable () -> Unit = { Text("Se eliminarán también sus comentarios.") }

/** Asks before a post is deleted; the buttons are the ones above. */
@Composable
internal fun DeletePostDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) = AlertDialog(
    onDismissRequest = onDismiss,
    title = deletePostTitle,
    text = deleteCommentsNote,
    confirmButton = { TextButton(onClick = onConfirm, content = deleteButton) },
    dismissButton = { TextButton(onClick = onDismiss, content = cancelButton) },
)
