/*
 * Shows a snackbar saying the store name cannot be empty.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

internal suspend fun showEmptyStoreNameMessage(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("El nombre de la tienda no puede estar vacío")
}
