/*
 * Lets the admin edit the store's contact, payment, purchase-condition and delivery settings as a
 * draft held in a SettingsEditorViewModel, seeded once from AdminViewModel's current settings.
 * Every text field writes a changed copy of the draft through editorVm.update, except the city
 * list, whose raw text has its own setter and flow. The save button checks the draft, sets the
 * saving flag that drives the button's loading look, and launches saveBusinessSettings with the
 * draft state, the snackbar and that flag. AdminGuard is composed in the top bar slot ahead of the
 * title bar.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.SettingsEditorViewModel
import kotlinx.coroutines.launch

/** Datos del negocio: contacto, datos de pago, condiciones de compra y entregas. */
@Composable
fun AdminBusinessScreen(nav: NavHostController, vm: AdminViewModel) {
    // The draft starts from the settings as they are when the screen opens.
    val editorVm: SettingsEditorViewModel = viewModel(
        key = "business",
        initializer = { SettingsEditorViewModel(vm.settings.value) },
    )
    // The State object is kept besides the delegated value because saveBusinessSettings receives
    // the State itself, so it reads the draft when it runs rather than a value captured at the
    // tap.
    val draftState = editorVm.draft.collectAsStateWithLifecycle()
    val draft by draftState
    // The cities are edited as one comma-separated text, kept apart from draft.deliveryCities,
    // which the save check reads.
    val citiesText by editorVm.citiesText.collectAsStateWithLifecycle()
    val colors = LocalAlvike.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Drives the save button's loading look; it is set true before the save coroutine starts and
    // is handed to it.
    val saving = remember { mutableStateOf(false) }
    // Remembered per editor view model, so the cities field gets the same callback across
    // recompositions.
    val setCities = remember(editorVm) { AdminBusinessCitiesSetter(editorVm) }

    // Sets one text field of the draft.
    fun edit(transform: StoreSettings.(String) -> StoreSettings): (String) -> Unit =
        { v -> editorVm.update { it.transform(v) } }

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar("Datos del negocio", onBack = { nav.popBackStack() })
        },
        bottomBar = {
            Box(
                Modifier.fillMaxWidth().background(colors.canvas)
                    .navigationBarsPadding().imePadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                GoldButton(
                    text = "Guardar datos",
                    onClick = {
                        // Checks run in order: both minimums at 20000 or more, then at least one
                        // city. Nothing is sent while either fails.
                        when {
                            // The first matching branch wins: for example, minOrder 15000 with no
                            // cities shows only the minimum message.
                            draft.minOrder < 20000 || draft.minReserve < 20000 ->
                                scope.launch { showMinimumOrderMessage(snackbar) }
                            // Reached only when both minimums are at least 20000.
                            draft.deliveryCities.isEmpty() -> scope.launch { showNoCitiesMessage(snackbar) }
                            else -> {
                                // Set before the launch so the button shows loading right away.
                                saving.value = true
                                scope.launch { saveBusinessSettings(vm, draftState, snackbar, saving) }
                            }
                        }
                    },
                    loading = saving.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // CONTACTO
            SurfaceCard {
                CardTitle("Contacto", "Así te llaman o escriben tus clientes")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each field shows the draft value and passes edit a copy call, so a keystroke
                    // replaces the whole draft with one changed property.
                    AppTextField(draft.trackingPhone, edit { copy(trackingPhone = it) },
                        label = "Teléfono de seguimiento", keyboardType = KeyboardType.Phone)
                    AppTextField(draft.whatsapp, edit { copy(whatsapp = it) },
                        label = "WhatsApp", keyboardType = KeyboardType.Phone)
                    // Capitalization is turned off only for the email field; the other fields use
                    // AppTextField's defaults.
                    AppTextField(draft.email, edit { copy(email = it) },
                        label = "Correo electrónico", keyboardType = KeyboardType.Email,
                        capitalization = KeyboardCapitalization.None)
                }
            }

            // PAGO
            SurfaceCard {
                CardTitle("Datos de pago", "Se muestran al cliente según cómo pague")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Payment fields are free text with no checks; only the number field gets a
                    // phone keyboard.
                    AppTextField(draft.mobileMoneyProvider, edit { copy(mobileMoneyProvider = it) },
                        label = "Servicio de dinero móvil")
                    AppTextField(draft.mobileMoneyNumber, edit { copy(mobileMoneyNumber = it) },
                        label = "Número de dinero móvil", keyboardType = KeyboardType.Phone)
                    AppTextField(draft.mobileMoneyName, edit { copy(mobileMoneyName = it) },
                        label = "A nombre de")
                    AppTextField(draft.bankName, edit { copy(bankName = it) }, label = "Banco")
                    AppTextField(draft.bankAccount, edit { copy(bankAccount = it) }, label = "Número de cuenta")
                    AppTextField(draft.bankHolder, edit { copy(bankHolder = it) }, label = "Titular de la cuenta")
                    AppTextField(draft.cashPoint, edit { copy(cashPoint = it) }, label = "Punto de pago en efectivo")
                }
            }

            // CONDICIONES
            SurfaceCard {
                // The 20.000 FCFA in this subtitle matches the 20000 check in the save button, so
                // the two must change together.
                CardTitle("Condiciones de compra", "Los mínimos no pueden bajar de 20.000 FCFA")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only the reserve is capped, at 100, so typing 250 yields 100; the FCFA
                    // amounts are bounded only by AmountField's nine-digit limit.
                    AmountField("Reserva", draft.reservePercent, "%", max = 100) { n -> editorVm.update { it.copy(reservePercent = n) } }
                    AmountField("Pedido mínimo", draft.minOrder, "FCFA") { n -> editorVm.update { it.copy(minOrder = n) } }
                    AmountField("Mínimo para reservar", draft.minReserve, "FCFA") { n -> editorVm.update { it.copy(minReserve = n) } }
                    AmountField("Recargo por personalización", draft.customizationFee, "FCFA") { n ->
                        editorVm.update { it.copy(customizationFee = n) }
                    }
                    AmountField("Gastos de envío", draft.deliveryFee, "FCFA") { n -> editorVm.update { it.copy(deliveryFee = n) } }
                }
            }

            // ENTREGAS
            SurfaceCard {
                CardTitle("Entregas")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    AppTextField(draft.deliveryTime, edit { copy(deliveryTime = it) }, label = "Plazo de entrega")
                    // Uses setCities instead of edit, because this field shows citiesText as typed
                    // rather than a draft property.
                    AppTextField(citiesText, setCities, label = "Ciudades de entrega", supporting = "Sepáralas con comas")
                    // Multi-line with at least three visible lines, unlike the single-line fields
                    // above.
                    AppTextField(draft.customizationInfo, edit { copy(customizationInfo = it) },
                        label = "Información sobre personalización", singleLine = false, minLines = 3)
                }
            }
            // Adds space after the last card.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Whole-number field: keeps digits only (up to 9, so the value fits in an Int) and never goes
 * above [max]. An empty field counts as 0 and 0 shows as an empty field.
 */
@Composable
private fun AmountField(label: String, value: Int, suffix: String, max: Int = Int.MAX_VALUE, onChange: (Int) -> Unit) {
    // Typing 12a3 keeps 123 and sends 123, and 007 becomes 7. Clearing the field sends 0, which
    // renders back as empty under the 0 placeholder. Nine digits top out at 999,999,999, below
    // Int.MAX_VALUE, so toIntOrNull never fails on length.
    AppTextField(
        value = if (value == 0) "" else value.toString(),
        onValueChange = { t -> onChange((t.filter { it.isDigit() }.take(9).toIntOrNull() ?: 0).coerceAtMost(max)) },
        label = label,
        placeholder = "0",
        keyboardType = KeyboardType.Number,
        suffix = suffix,
    )
}
