/*
 * Keeps the order-deletion dialog pieces as file-private composable lambdas: a red confirm label,
 * a cancel label and a warning that deletion is permanent.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope

private val deleteButton: @Composable RowScope.() -> Unit = { Text("Borrar", color = MaterialTheme.colorScheme.error) }
private val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancelar") }

/**
 * Points the admin to marking the order Cancelado when it should only be voided rather than
 * erased.
 */
private val deleteWarningText: @Composable () -> Unit = { Text("Se eliminará definitivamente. Si solo quieres anularlo, márcalo como Cancelado.") }
