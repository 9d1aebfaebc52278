package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

/**
 * Watches the admin pin and pops back to the "panel" destination whenever
 * the pin is cleared.
 */
@Composable
fun AdminGuard(nav: NavHostController, vm: AdminViewModel) {
    val pin by vm.pin.collectAsStateWithLifecycle()
    // Keyed on pin so it reruns on every change; inclusive=false keeps "panel" itself on the
    // stack.
    LaunchedEffect(pin) {
        if (pin == null) nav.popBackStack("panel", false)
    }
}
