/*
 * Shows a snackbar asking for at least one delivery city.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoCitiesMessage(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Añade al menos una ciudad de entrega")
}
