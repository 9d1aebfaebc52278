/*
 * Supplies the fixed composable pieces of the product list screen: a new-product label and plus
 * icon, a loading placeholder and the texts for the delete-product dialog.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixverix.alvike.ui.components.LoadingBlock

private val newProductText: @Composable () -> Unit = { Text("Nuevo producto") }
private val addIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, null) }
/**
 * The LazyItemScope receiver lets this be passed directly as a lazy list item's content, so
 * LoadingBlock renders as one row of the list.
 */
private val loadingItem: @Composable LazyItemScope.() -> Unit = { LoadingBlock() }
private val deleteButton: @Composable RowScope.() -> Unit = { Text("Borrar", color = MaterialTheme.colorScheme.error) }
private val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancelar") }
private val deleteProductTitle: @Composable () -> Unit = { Text("¿Borrar producto?") }
