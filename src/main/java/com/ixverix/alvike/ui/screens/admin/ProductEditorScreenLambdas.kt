/*
 * Provides the fixed composables of the product editor: a circular close badge for removing a
 * photo and the texts for the delete-product confirmation. removePhotoIcon is internal, so other
 * files in the module can place it, while the button and title lambdas stay private to this file.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A circular translucent black backing with 4dp padding keeps the white close glyph visible over
 * what lies beneath it, and contentDescription gives screen readers the remove-photo action.
 */
internal val removePhotoIcon: @Composable () -> Unit = {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = "Quitar foto",
                                    tint = Color.White,
                                    modifier = Modifier
                                        .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                                        .padding(4.dp)
                                )
                            }
/**
 * The theme's error color marks this as the destructive choice, set apart from the plain cancel
 * label.
 */
private val deleteButton: @Composable RowScope.() -> Unit = { Text("Borrar", color = MaterialTheme.colorScheme.error) }
private val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancelar") }
private val deleteProductTitle: @Composable () -> Unit = { Text("¿Borrar producto?") }
