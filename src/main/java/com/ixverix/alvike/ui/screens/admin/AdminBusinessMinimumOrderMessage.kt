/*
 * Shows a snackbar saying minimums must be at least 20000, formatted by fcfa.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import com.ixverix.alvike.ui.components.fcfa

internal suspend fun showMinimumOrderMessage(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Los mínimos deben ser de ${fcfa(20000)} o más")
}
