/*
 * Shows the owner's PIN screen, which creates a PIN on first use or checks an existing one,
 * depending on the view model's pinSet state. On entry it asks the view model for status. While
 * that status is unknown it shows a loader, or a retry screen if statusError is set. Once the
 * status is known, both PIN fields keep only digits, and the button calls setup or login in a
 * coroutine. It pops the back stack on success and shows the failure's friendly message otherwise.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.IconBubble
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import kotlinx.coroutines.launch

@Composable
fun AdminLoginScreen(nav: NavHostController, vm: AdminViewModel) {
    // isSet has three states: null means the status is not known yet, false means no PIN exists
    // (setup mode), and true means login mode.
    val isSet by vm.pinSet.collectAsStateWithLifecycle()
    // err only reports a failed status check; errors from setup or login go into the local error
    // state instead.
    val err by vm.statusError.collectAsStateWithLifecycle()
    val c = LocalAlvike.current
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the status is requested once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.checkStatus() }

    var visible by remember { mutableStateOf(false) }
    var pin by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Holds either the local mismatch message or the friendly message from a failed setup or
    // login; null hides the error text.
    var error by remember { mutableStateOf<String?>(null) }
    // busy drives the button's loading indicator while setup or login is running.
    var busy by remember { mutableStateOf(false) }
    val isSetup = isSet == false

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = { DetailTopBar("Acceso del dueño", onBack = { nav.popBackStack() }) },
    ) { p ->
        when {
            // This branch must be tested before the plain null case, or a failed status check
            // would leave the loader showing with no way to retry.
            isSet == null && err != null -> {
                // The retry action calls checkStatus again. The `err ?: ""` only satisfies the
                // non-null message parameter.
                EmptyState(
                    Icons.Filled.Lock, "Sin conexión", err ?: "",
                    Modifier.padding(p), actionLabel = "Reintentar", onAction = vm::checkStatus,
                )
            }
            isSet == null -> LoadingBlock(Modifier.padding(p))
            else -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    IconBubble(Icons.Filled.AdminPanelSettings, size = 76.dp)
                    Text(
                        if (isSetup) "Crea tu PIN de administrador" else "Introduce tu PIN",
                        color = c.text, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center,
                    )
                    Text(
                        if (isSetup)
                            "Con este PIN solo tú podrás publicar productos, fijar precios, cambiar el diseño y gestionar pedidos. Guárdalo bien."
                        else "Solo el dueño de la tienda puede entrar aquí.",
                        color = c.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
                    )

                    // One transformation is shared by both fields, so the eye toggle reveals or
                    // hides the PIN and its confirmation together.
                    val transformation = if (visible) VisualTransformation.None else PasswordVisualTransformation()

                    // Typed or pasted input keeps only digits and is cut to 12, so "12a34 5"
                    // becomes "12345". The minimum of 4 is enforced by the button's enabled flag,
                    // not here.
                    AppTextField(
                        value = pin,
                        onValueChange = { pin = it.filter(Char::isDigit).take(12) },
                        placeholder = "PIN (4 a 12 números)",
                        leadingIcon = Icons.Filled.Lock,
                        keyboardType = KeyboardType.NumberPassword,
                        visualTransformation = transformation,
                        trailing = {
                            IconButton(onClick = { visible = !visible }) {
                                Icon(if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, if (visible) "Ocultar PIN" else "Mostrar PIN")
                            }
                        },
                    )
                    // The confirmation field appears only in setup mode. In login mode, confirm is
                    // never read.
                    if (isSetup) {
                        AppTextField(
                            value = confirm,
                            onValueChange = { confirm = it.filter(Char::isDigit).take(12) },
                            placeholder = "Repite el PIN",
                            leadingIcon = Icons.Filled.Lock,
                            keyboardType = KeyboardType.NumberPassword,
                            visualTransformation = transformation,
                        )
                    }
                    // `error ?: ""` is needed because a delegated var cannot be smart-cast after
                    // the null check.
                    if (error != null) Text(error ?: "", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)

                    Spacer(Modifier.height(4.dp))
                    GoldButton(
                        text = if (isSetup) "Crear PIN y entrar" else "Entrar",
                        onClick = {
                            when {
                                // A mismatch is caught locally, with no call to the view model.
                                // Because isSetup is checked first, confirm is ignored in login
                                // mode.
                                isSetup && pin != confirm -> error = "Los PIN no coinciden"
                                else -> {
                                    // Clearing error before the request hides a stale message
                                    // while the new attempt runs.
                                    busy = true; error = null
                                    scope.launch {
                                        // The same pin value goes to setup in setup mode and to
                                        // login otherwise. The result is handled through onSuccess
                                        // and onFailure rather than a thrown exception.
                                        val res = if (isSetup) vm.setup(pin) else vm.login(pin)
                                        res.onSuccess { nav.popBackStack() }
                                            .onFailure { error = it.friendlyMessage() }
                                        // busy is reset after either outcome. On success this runs
                                        // after popBackStack has already been called.
                                        busy = false
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = pin.length >= 4,
                        loading = busy,
                    )
                }
            }
        }
    }
}
