/*
 * Renders a single scrollable checkout form backed by a CheckoutViewModel built from the
 * application's repository. The view model's state, cart, products and settings flows are
 * collected, and the last three are combined into a cart summary that drives every amount on
 * screen. Each input writes back through vm.update with a copy of the state, so the view model
 * alone holds the chosen plan, method and contact fields. The bottom bar's confirm button calls
 * vm.submit. When the state later carries a created order id, an effect navigates to that order
 * and pops the back stack through the cart entry. An empty summary replaces the whole form with an
 * empty-state message and hides the bottom bar.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.summarizeCart
import com.ixverix.alvike.ui.components.AmountRow
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.ChoiceField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldDivider
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.RadioOption
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.CheckoutViewModel

/**
 * Checkout on one screen: order review → plan (full vs reserve) → method →
 * contact & delivery → summary, moving to the order screen once the order is created.
 */
@Composable
fun CheckoutScreen(nav: NavHostController) {
    val context  = LocalContext.current
    val app = context.applicationContext as AlvikeApplication
    // The remembered factory is only invoked when no view model exists yet under the "checkout"
    // key in the current owner. Remembering it keeps recompositions from building a new factory
    // each time.
    val vm: CheckoutViewModel = viewModel(key = "checkout", factory = remember {
        viewModelFactory { initializer { CheckoutViewModel(app.repository) } }
    })
    val state by vm.state.collectAsStateWithLifecycle()
    val lines by vm.cart.collectAsStateWithLifecycle()
    val products by vm.products.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val palette  = LocalAlvike.current

    // Recomputed only when cart lines, products or settings change. Typing into the form changes
    // only state, so it never reruns summarizeCart.
    val summary = remember(lines, products, settings) { summarizeCart(lines, products, settings) }

    // Once the order is created, replace checkout with the order screen.
    LaunchedEffect(state.createdOrderId) {
        // The effect restarts only when createdOrderId changes, and a null id does nothing.
        // popUpTo("cart") with inclusive removes the cart entry and everything above it, so the
        // order screen replaces the whole checkout flow on the back stack.
        state.createdOrderId?.let { id ->
            nav.navigate(Routes.order(id)) { popUpTo("cart") { inclusive = true } }
        }
    }

    // The stored plan is trusted only while the summary still allows reserving. If plan is
    // "reserva" but canReserve is false (for example after the cart shrank), reserve is false: the
    // full-payment radio shows as selected and payNow is computed for "completo".
    val reserve    = state.plan == "reserva" && summary.canReserve
    // This single value feeds both the button label and the "Pagas hoy" row, so the two always
    // show the same amount.
    val payNow     = summary.payNow(if (reserve) "reserva" else "completo")

    Scaffold(
        modifier       = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar         = { DetailTopBar("Pago", onBack = { nav.popBackStack() }) },
        bottomBar      = {
            if (!summary.isEmpty) {
                // The background is applied before the inset paddings, so the canvas colour fills
                // the area behind the navigation bar and keyboard. imePadding lifts the button
                // above the soft keyboard while a field is focused.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(palette.canvas)
                        .navigationBarsPadding()
                        .imePadding()
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                ) {
                    // orEmpty is needed because error is nullable. The text stays composed during
                    // the exit animation after error becomes null.
                    AnimatedVisibility(visible = state.error != null) {
                        Text(
                            state.error.orEmpty(),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                    // The button stays disabled until the summary meets its minimum. Its loading
                    // look follows isSubmitting from the view model state.
                    GoldButton(
                        text = "${if (reserve) "Confirmar reserva" else "Confirmar pedido"} · ${fcfa(payNow)}",
                        onClick = vm::submit,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = summary.meetsMinimum,
                        loading = state.isSubmitting,
                    )
                }
            }
        },
    ) { inner ->
        if (summary.isEmpty) {
            EmptyState(
                icon = Icons.Outlined.ShoppingBag,
                title = "Tu cesta está vacía",
                message = "Añade productos para hacer tu pedido.",
                modifier = Modifier.padding(inner),
                actionLabel = "Volver",
                onAction = { nav.popBackStack() },
            )
            // Returning early skips composing the form when the cart is empty.
            return@Scaffold
        }

        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ── Review ───────────────────────────────────────────────
            SurfaceCard {
                CardTitle(
                    text = "Tu pedido",
                    subtitle = "${summary.units} ${if (summary.units == 1) "artículo" else "artículos"}",
                )
                summary.lines.forEach { ln ->
                    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A product with no images passes a null url to NetImage.
                        NetImage(
                            url = ln.product.images.firstOrNull(),
                            contentDescription = ln.product.name,
                            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(10.dp)),
                        )
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(ln.product.name, style = MaterialTheme.typography.titleSmall,
                                color = palette.text, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The "personalizado" tag appears only when the line carries a
                            // positive fee. The if-expression is the right operand of the
                            // concatenation.
                            Text(
                                "${ln.item.qty} × ${fcfa(ln.unitPrice)}" +
                                        if (ln.fee > 0) " · personalizado" else "",
                                style = MaterialTheme.typography.bodySmall, color = palette.muted,
                            )
                        }
                        Text(fcfa(ln.lineTotal), style = MaterialTheme.typography.titleSmall, color = palette.text)
                    }
                }
                // Clipping before pressable keeps the press feedback inside the rounded shape. The
                // inner padding comes after it, so the touch area includes the padding. Tapping
                // pops back to the previous screen.
                Text(
                    "Editar cesta",
                    style = MaterialTheme.typography.titleSmall, color = palette.gold,
                    modifier = Modifier
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .pressable { nav.popBackStack() }
                        .padding(horizontal = 2.dp, vertical = 6.dp),
                )
            }

            // ── Plan ─────────────────────────────────────────────────
            SurfaceCard {
                CardTitle("¿Cómo quieres pagar?", "Sin tarjeta de crédito")
                // The reserve option is rendered only when reservations are enabled. While
                // canReserve is false it shows a lock and the amount still missing, and its click
                // does nothing. Example: total 50 000 and reserveAmount 15 000 give the subtitle
                // "Pagas 15 000 ahora y 35 000 al recibirlo".
                if (summary.reservationsEnabled) {
                    RadioOption(
                        selected = reserve,
                        icon = if (summary.canReserve) Icons.Filled.Savings else Icons.Filled.Lock,
                        title = "Pagar solo el ${summary.reservePercent}%",
                        subtitle = if (summary.canReserve)
                            "Pagas ${fcfa(summary.reserveAmount)} ahora y ${fcfa(summary.total - summary.reserveAmount)} al recibirlo"
                        else
                            "Disponible desde ${fcfa(summary.minReserve)}. Te faltan ${fcfa(summary.missingForReserve)}.",
                        onClick = { if (summary.canReserve) vm.update { it.copy(plan = "reserva") } },
                    )
                }
                // Selected whenever reserve is false, which includes the case where reservations
                // are disabled and this is the only plan shown.
                RadioOption(
                    selected = !reserve,
                    icon = Icons.Filled.Payments,
                    title = "Pagar el total",
                    subtitle = "Pagas ${fcfa(summary.total)} y te olvidas",
                    onClick = { vm.update { it.copy(plan = "completo") } },
                )
            }

            // ── Method ───────────────────────────────────────────────
            SurfaceCard {
                CardTitle("Método de pago", "Selecciona cómo quieres pagar")
                // Methods are stored as the string codes "movil", "banco" and "efectivo". If
                // state.method matches none of them, no option appears selected. A blank provider
                // name from settings falls back to the generic label.
                RadioOption(state.method == "movil", Icons.Filled.PhoneAndroid,
                    settings.mobileMoneyProvider.ifBlank { "Dinero móvil" },
                    "Paga con tu cuenta de dinero móvil",
                    onClick = { vm.update { it.copy(method = "movil") } })
                RadioOption(state.method == "banco", Icons.Filled.AccountBalance,
                    "Transferencia bancaria", "Desde tu cuenta en un banco local",
                    onClick = { vm.update { it.copy(method = "banco") } })
                RadioOption(state.method == "efectivo", Icons.Filled.Money,
                    "Efectivo en punto de entrega",
                    settings.cashPoint.ifBlank { "Paga en efectivo al recoger o recibir" },
                    onClick = { vm.update { it.copy(method = "efectivo") } })
                Spacer(Modifier.height(6.dp))
                Text("Te mostraremos los datos exactos para pagar en el siguiente paso.",
                    style = MaterialTheme.typography.bodySmall, color = palette.muted)
            }

            // ── Delivery ─────────────────────────────────────────────
            SurfaceCard {
                CardTitle("Datos de contacto y entrega", "Te contactaremos para confirmar tu pedido")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each field caps its length before storing: name 80, address 300, notes 500.
                    // Phone keeps only digits, '+' and spaces, and the 20-character cap counts
                    // after filtering, so "+240-222" is stored as "+240222".
                    AppTextField(state.name, { v -> vm.update { it.copy(name = v.take(80)) } },
                        label = "Nombre completo", leadingIcon = Icons.Filled.Person,
                        capitalization = KeyboardCapitalization.Words)
                    AppTextField(state.phone, { v ->
                        vm.update { it.copy(phone = v.filter { c -> c.isDigit() || c in "+ " }.take(20)) }
                    }, label = "Teléfono", leadingIcon = Icons.Filled.Phone,
                        keyboardType = KeyboardType.Phone, placeholder = "+240 222 000 000")
                    // City choices come from settings.deliveryCities, so an empty list leaves
                    // nothing to pick.
                    ChoiceField(
                        value = state.city,
                        label = "Ciudad (Guinea Ecuatorial)",
                        options = settings.deliveryCities,
                        onChange = { vm.update { s -> s.copy(city = it) } },
                        leadingIcon = Icons.Filled.LocationOn,
                        placeholder = "Elige tu ciudad",
                    )
                    AppTextField(state.address, { v -> vm.update { it.copy(address = v.take(300)) } },
                        label = "Barrio o dirección", leadingIcon = Icons.Filled.Home)
                    AppTextField(state.notes, { v -> vm.update { it.copy(notes = v.take(500)) } },
                        label = "Notas (talla, color, graduación…)", leadingIcon = Icons.Filled.EditNote,
                        singleLine = false, minLines = 2)
                }
            }

            // ── Breakdown ────────────────────────────────────────────
            SurfaceCard {
                CardTitle("Resumen")
                AmountRow("Productos", fcfa(summary.subtotal))
                // A delivery fee of exactly zero is shown as "Gratis" instead of a formatted
                // amount.
                AmountRow("Envío", if (summary.deliveryFee == 0) "Gratis" else fcfa(summary.deliveryFee))
                GoldDivider()
                AmountRow("Total", fcfa(summary.total), strong = true)
                AmountRow("Pagas hoy", fcfa(payNow), strong = true)
                // The pay-on-delivery row appears only when something remains after today's
                // payment. Example: total 50 000 with payNow 15 000 shows 35 000; a difference of
                // zero or less hides the row.
                if (summary.total - payNow > 0)
                    AmountRow("Pagas al recibir", fcfa(summary.total - payNow))
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Lock, null, tint = palette.gold, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Los importes se comprueban en nuestro servidor. Nunca te pediremos datos de tarjeta.",
                        style = MaterialTheme.typography.bodySmall, color = palette.muted)
                }
            }

            // Extra space at the end keeps the last card from sitting against the bottom bar when
            // fully scrolled.
            Spacer(Modifier.height(8.dp))
        }
    }
}
