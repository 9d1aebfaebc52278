/*
 * Saves the current store settings through the admin view model, reports success or failure in a
 * snackbar, then clears the saving flag.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

internal suspend fun saveBusinessSettings(
    vm: AdminViewModel,
    current: State<StoreSettings>,
    snackbar: SnackbarHostState,
    saving: MutableState<Boolean>
) {
    vm.saveSettings(current.value).fold(
        { snackbar.showSnackbar("Datos guardados") },
        { snackbar.showSnackbar(friendlyMessage(it)) }
    )
    // showSnackbar suspends until the snackbar is dismissed, so saving stays true until then.
    saving.value = false
}
