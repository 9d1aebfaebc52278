/*
 * Saves the current store settings, reports success as a design update for all customers or shows
 * friendlyMessage for the failure, then clears the saving flag.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

internal suspend fun saveDesignSettings(
    vm: AdminViewModel,
    current: State<StoreSettings>,
    snackbar: SnackbarHostState,
    saving: MutableState<Boolean>
) {
    vm.saveSettings(current.value).fold(
        { snackbar.showSnackbar("Diseño actualizado para todos los clientes") },
        { snackbar.showSnackbar(friendlyMessage(it)) }
    )
    // This runs only after showSnackbar returns, which is once the snackbar is dismissed.
    saving.value = false
}
