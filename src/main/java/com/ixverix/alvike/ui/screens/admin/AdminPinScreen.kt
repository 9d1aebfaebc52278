/*
 * Shows a screen that reads a new numeric PIN twice and saves it through AdminViewModel.changePin,
 * returning to the previous screen on success. Both fields and the error and busy flags live in
 * local remembered state. Input is reduced to digits and capped at 12. A mismatch is reported
 * without calling the view model. Otherwise the busy flag drives the button's loading state while
 * a coroutine waits for the result.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

import kotlinx.coroutines.launch

/**
 * Cambiar PIN: pide el nuevo PIN dos veces y lo guarda a través del view model.
 */
@Composable
fun AdminPinScreen(nav: NavHostController, vm: AdminViewModel) {
    val palette = LocalAlvike.current
    // Work launched here is cancelled if the screen leaves composition, so a pending changePin
    // stops with it.
    val scope = rememberCoroutineScope()

    // Plain remember keeps these values across recompositions but not across configuration
    // changes.
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar("Cambiar PIN", onBack = { nav.popBackStack() })
        },
        containerColor = Color.Transparent,
        modifier = Modifier.atmosphere(),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Elige un nuevo PIN de 4 a 12 números.",
                color = palette.muted,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Non-digits are dropped before the length cap, so typing "12a3" stores "123" and
            // pasting 15 digits keeps the first 12.
            AppTextField(
                value = pin,
                onValueChange = { pin = it.filter { c -> c.isDigit() }.take(12) },
                label = "Nuevo PIN",
                leadingIcon = Icons.Filled.Lock,
                keyboardType = KeyboardType.NumberPassword,
                visualTransformation = PasswordVisualTransformation(),
            )
            // The same digit filter and 12-digit cap apply here, so both values are compared in
            // the same cleaned form.
            AppTextField(
                value = confirm,
                onValueChange = { confirm = it.filter { c -> c.isDigit() }.take(12) },
                label = "Repite el PIN",
                leadingIcon = Icons.Filled.Lock,
                keyboardType = KeyboardType.NumberPassword,
                visualTransformation = PasswordVisualTransformation(),
            )
            // The message stays visible until a later mismatch or failure overwrites it, because
            // nothing resets error to null.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // Only the first field's length gates the button, so "1234" with a confirmation of
            // "123" is enabled and the click then reports the mismatch.
            GoldButton("Guardar PIN", onClick = {
                if (pin != confirm) { error = "Los PIN no coinciden"; return@GoldButton }
                busy = true
                scope.launch {
                    // The call's result is handled with onSuccess and onFailure, so a failure
                    // becomes a readable message instead of an exception.
                    vm.changePin(pin)
                        .onSuccess { nav.popBackStack() }
                        .onFailure { error = it.friendlyMessage() }
                    // This runs after either outcome, so loading also ends when the save fails.
                    busy = false
                }
            }, enabled = pin.length >= 4, loading = busy, modifier = Modifier.fillMaxWidth())
        }
    }
}
