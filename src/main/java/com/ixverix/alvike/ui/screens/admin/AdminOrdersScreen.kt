/*
 * Shows the admin list of orders and reservations, filters it by status, and lets the admin open
 * one card at a time to record payments, change status, contact the customer or delete the order.
 * AdminOrdersScreen collects orders, settings, loading and error flows from AdminViewModel,
 * derives the filtered list and the outstanding total, and passes each order to AdminOrderCard.
 * The card never calls the view model itself. It reports edits through onPatch as an OrderPatch
 * plus a success message, and it reports deletion through onDelete, which only opens the
 * confirmation dialog held by the screen. patchOrder is a shared helper that runs one patch in a
 * coroutine and shows the outcome in the snackbar.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.data.OrderStatus
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.AmountRow
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldChip
import com.ixverix.alvike.ui.components.GoldDivider
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.StatusPill
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.dial
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.formatDateTime
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.components.whatsapp
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Filter value that means no status filter. It shares the same String slot as the real status
 * codes from OrderStatus.all, so it must not equal any of them.
 */
private const val FILTER_ALL = "todos"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminOrdersScreen(nav: NavHostController, vm: AdminViewModel) {
    val orders by vm.orders.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val loading by vm.isLoadingOrders.collectAsStateWithLifecycle()
    val error by vm.loadError.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Filter and expanded id are saveable Strings, so they survive recreation. deleteTarget holds
    // a whole Order and uses plain remember, so a pending delete dialog is dropped on recreation.
    var filter by rememberSaveable { mutableStateOf(FILTER_ALL) }
    // Only one card is expanded at a time. It is tracked by order id rather than by position, so
    // the expansion follows the order through refreshes and filtering.
    var expandedId by rememberSaveable { mutableStateOf<String?>(null) }
    var deleteTarget by remember { mutableStateOf<Order?>(null) }

    // Keyed on Unit, so the load starts once when the screen enters composition. Later reloads
    // come from pull-to-refresh or from the retry action in the empty state.
    LaunchedEffect(Unit) { vm.loadOrders() }

    // Recomputed only when the order list or the filter changes. Status codes are compared as
    // plain strings.
    val filtered = remember(orders, filter) {
        if (filter == FILTER_ALL) orders else orders.filter { it.status == filter }
    }
    // Sums remaining over every loaded order except cancelled ones, whatever the active filter is.
    // For example, remaining amounts of 5000, 3000 (cancelado) and 2000 give 7000.
    val totalOutstanding = remember(orders) {
        orders.filter { it.status != "cancelado" }.sumOf { it.remaining }
    }

    Scaffold(
        modifier = Modifier.atmosphere(),
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar("Pedidos y reservas", onBack = { nav.popBackStack() })
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = Color.Transparent,
    ) { inner ->
        PullToRefreshBox(
            isRefreshing = loading,
            onRefresh = vm::loadOrders,
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 0.dp, 16.dp, 32.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Counts all loaded orders, not just the ones that pass the current
                        // filter.
                        StatBox("Pedidos", "${orders.size}", Modifier.weight(1f))
                        StatBox("Por cobrar", fcfa(totalOutstanding), Modifier.weight(1f))
                    }
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        item {
                            GoldChip("Todos", selected = filter == FILTER_ALL) {
                                filter = FILTER_ALL
                            }
                        }
                        // One chip per status in OrderStatus.all. Selecting a chip stores its
                        // code, which is the value filtered compares against.
                        items(OrderStatus.all) { st ->
                            GoldChip(
                                label = OrderStatus.label(st),
                                selected = filter == st,
                                onClick = { filter = st },
                            )
                        }
                    }
                }

                // Hidden while loading, so the empty message does not flash during a refresh. When
                // loadError is set, the same slot shows the error text with a retry action
                // instead.
                if (filtered.isEmpty() && !loading) {
                    item {
                        EmptyState(
                            icon = Icons.Filled.ReceiptLong,
                            title = if (error != null) "No se pudo cargar" else "Sin pedidos",
                            message = error
                                ?: "Cuando tus clientes hagan pedidos aparecerán aquí.",
                            actionLabel = if (error != null) "Reintentar" else null,
                            onAction = if (error != null) vm::loadOrders else null,
                        )
                    }
                }

                // Keyed by order id, so each card's remembered form state stays with its own order
                // when the list is filtered or reordered.
                items(filtered, key = { it.id }) { order ->
                    AdminOrderCard(
                        order = order,
                        isExpanded = expandedId == order.id,
                        onToggle = {
                            expandedId = if (expandedId == order.id) null else order.id
                        },
                        onPatch = AdminOrdersPatchAction(order, scope, vm, snackbar),
                        onDelete = { deleteTarget = order },
                        storeName = settings.storeName,
                    )
                }
            }
        }
    }

    // The dialog is shown whenever deleteTarget is set. Confirming clears deleteTarget before
    // launching the delete, so the dialog closes at once while deleteOrderAndNotify runs in the
    // screen's coroutine scope.
    deleteTarget?.let { order ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTarget = null
                        scope.launch { deleteOrderAndNotify(vm, order, snackbar) }
                    },
                ) { Text("Borrar") }
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget = null }) { Text("Cancelar") }
            },
            title = { Text("¿Borrar pedido ${order.code}?") },
            text = {
                Text(
                    "Esta acción no se puede deshacer. Aparecerá como libre en la publicación.",
                    color = LocalAlvike.current.muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
        )
    }
}

/** Sends [patch] for [order] and shows [okMessage], or the error, in the snackbar. */
internal fun patchOrder(
    scope: CoroutineScope, vm: AdminViewModel, snackbar: SnackbarHostState,
    order: Order, patch: OrderPatch, okMessage: String,
) {
    // Runs in the caller's scope, so the work stops if that scope is cancelled. showSnackbar
    // suspends until the message is dismissed, and it does so inside this coroutine, not in the
    // caller. Success shows okMessage; failure shows the throwable's friendlyMessage.
    scope.launch {
        vm.patchOrder(order.id, patch)
            .onSuccess { snackbar.showSnackbar(okMessage) }
            .onFailure { snackbar.showSnackbar(it.friendlyMessage()) }
    }
}

/**
 * Summary tile with the label in the muted color above the value in gold. The value is kept to one
 * line and ellipsized, so a long amount does not make the row taller.
 */
@Composable
private fun StatBox(label: String, value: String, modifier: Modifier) {
    val c = LocalAlvike.current
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .padding(14.dp)
    ) {
        Text(label, color = c.muted, style = MaterialTheme.typography.labelMedium)
        Text(
            text = value,
            color = c.gold,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Maps payment method codes to labels. Any code other than movil or banco, including an empty one,
 * is shown as cash.
 */
private fun methodLabel(method: String): String = when (method) {
    "movil" -> "Dinero móvil"
    "banco" -> "Transferencia"
    else -> "Efectivo"
}

/**
 * Collapsible card for one order. The header row toggles expansion through onToggle. The detail
 * area holds the amounts, customer data, contact buttons, payment form and status chips. Every
 * change to the order goes out through onPatch together with a snackbar message, and deletion goes
 * out through onDelete.
 */
@Composable
internal fun AdminOrderCard(
    order: Order,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onPatch: (OrderPatch, String) -> Unit,
    onDelete: () -> Unit,
    storeName: String,
) {
    val c = LocalAlvike.current
    val ctx = LocalContext.current
    val shape = RoundedCornerShape(16.dp)

    // Estado local del formulario de gestión, ligado a las props del pedido.
    var paidText by remember(order.id, order.amountPaid) { mutableStateOf(order.amountPaid.toString()) }
    // Both form fields are keyed on the order id and the stored value. A patch that changes
    // amountPaid or adminNote therefore resets the field to the new value. Unsaved typing survives
    // recompositions and collapsing, because this state lives outside AnimatedVisibility.
    var note by remember(order.id, order.adminNote) { mutableStateOf(order.adminNote) }

    // The border turns gold while the card is expanded.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.surface)
            .border(1.dp, if (isExpanded) c.gold.copy(alpha = 0.5f) else c.outline, shape)
    ) {
        // Cabecera
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .pressable(onClick = onToggle)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NetImage(
                url = order.productImage,
                contentDescription = order.productName,
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(10.dp)),
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column the room left between the image and the chevron, so
            // long names are ellipsized instead of pushing the icon out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = "${order.code} · ${order.customerName}",
                    color = c.text,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "${order.productName} · ${order.qty} art. · ${fcfa(order.total)}",
                    color = c.muted,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StatusPill(order.status)
                    Spacer(Modifier.width(6.dp))
                    // Reservations show their reservePercent; other orders are labelled as full
                    // payment.
                    Text(
                        text = if (order.isReservation) "Reserva ${order.reservePercent}%" else "Completo",
                        color = c.gold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Icon(
                imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                tint = c.muted,
            )
        }

        // Detalle
        AnimatedVisibility(visible = isExpanded) {
            // payNow is the amount due now. Its label changes to the reservation wording for
            // reservation orders.
            Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp)) {
                GoldDivider()
                AmountRow("Total", fcfa(order.total))
                AmountRow(
                    label = if (order.isReservation) "Reserva a cobrar" else "A cobrar",
                    value = fcfa(order.payNow),
                )
                AmountRow("Pagado", fcfa(order.amountPaid), strong = true)
                AmountRow("Pendiente", fcfa(order.remaining), strong = true)
                AmountRow("Método", methodLabel(order.method))
                // The reference row only appears when a non-blank reference exists.
                if (order.paymentReference.isNotBlank()) {
                    AmountRow("Referencia", order.paymentReference)
                }

                GoldDivider()
                Text("Cliente", color = c.gold, style = MaterialTheme.typography.labelLarge)
                // Blank parts are dropped before joining. For example, an empty address with city
                // Malabo gives just Malabo, with no leading comma.
                val address = listOf(order.address, order.city)
                    .filter { it.isNotBlank() }
                    .joinToString(", ")
                Text(
                    text = "${order.customerName}\n${order.phone}\n$address",
                    color = c.text,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The product list appears only for orders with more than one line, since the
                // header already names the product.
                if (order.lines.size > 1) {
                    Spacer(Modifier.height(6.dp))
                    Text("Productos", color = c.gold, style = MaterialTheme.typography.labelLarge)
                    order.lines.forEach { line ->
                        Text(
                            "• ${line.qty} × ${line.name} — ${fcfa(line.lineTotal)}",
                            color = c.text,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                if (order.customization.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text("Personalización: ${order.customization}", color = c.text,
                        style = MaterialTheme.typography.bodyMedium)
                }
                if (order.notes.isNotBlank()) {
                    Text("Notas: ${order.notes}", color = c.muted,
                        style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    text = formatDateTime(order.createdAt),
                    color = c.muted,
                    style = MaterialTheme.typography.labelSmall,
                )

                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // dial and whatsapp take the Context from LocalContext. The WhatsApp text is
                    // prefilled with the customer name, the store name from settings and the order
                    // code.
                    GoldOutlineButton(
                        text = "Llamar",
                        onClick = { dial(ctx, order.phone) },
                        icon = Icons.Filled.Phone,
                        modifier = Modifier.weight(1f),
                    )
                    GoldOutlineButton(
                        text = "WhatsApp",
                        onClick = {
                            whatsapp(
                                ctx, order.phone,
                                "Hola ${order.customerName}, te escribimos de $storeName sobre tu pedido ${order.code}.",
                            )
                        },
                        icon = Icons.AutoMirrored.Filled.Chat,
                        modifier = Modifier.weight(1f),
                    )
                }

                GoldDivider()
                Text("Registrar pago", color = c.text, style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Offered only for reservations whose amountPaid is still below payNow. It
                    // sets amountPaid to exactly payNow and the status to reservado.
                    if (order.isReservation && order.amountPaid < order.payNow) {
                        GoldOutlineButton(
                            text = "Reserva pagada",
                            onClick = {
                                onPatch(
                                    OrderPatch(status = "reservado", amountPaid = order.payNow),
                                    "Reserva registrada",
                                )
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Hidden once amountPaid reaches total, so a fully paid order shows no
                    // quick-pay button.
                    if (order.amountPaid < order.total) {
                        GoldOutlineButton(
                            text = "Todo pagado",
                            onClick = {
                                val newStatus =
                                    if (order.status == "enviado" || order.status == "entregado") {
                                        // Orders already sent or delivered keep their status, so
                                        // marking them paid does not move them back; any other
                                        // status becomes pagado. For example, total 20000, paid
                                        // 5000 and status reservado give pagado with 20000 paid.
                                        order.status
                                    } else "pagado"
                                onPatch(
                                    OrderPatch(status = newStatus, amountPaid = order.total),
                                    "Pago completo registrado",
                                )
                            },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                // Input keeps digits only, nine at most, so the largest value, 999999999, still
                // fits in an Int and toIntOrNull cannot overflow. Typing or pasting 12a50 gives
                // 1250.
                AppTextField(
                    value = paidText,
                    onValueChange = { value -> paidText = value.filter { it.isDigit() }.take(9) },
                    label = "Importe pagado",
                    leadingIcon = Icons.Filled.Payments,
                    suffix = "FCFA",
                    keyboardType = KeyboardType.Number,
                )
                // The note is cut to 500 characters as it is typed.
                AppTextField(
                    value = note,
                    onValueChange = { value -> note = value.take(500) },
                    label = "Mensaje para el cliente",
                    singleLine = false,
                    minLines = 2,
                    modifier = Modifier.padding(top = 8.dp),
                )
                Spacer(Modifier.height(8.dp))
                // Empty or unparsable text counts as 0. Clearing the field on an order with
                // nothing paid is therefore not a change.
                val paidChanged = (paidText.toIntOrNull() ?: 0) != order.amountPaid
                val noteChanged = note != order.adminNote
                // Enabled only when either field differs from the order. The patch carries the
                // parsed amount and the note and sets no status, so status changes stay with the
                // quick buttons and the chips.
                GoldButton(
                    text = "Guardar cambios",
                    onClick = {
                        onPatch(
                            OrderPatch(
                                amountPaid = paidText.toIntOrNull() ?: 0,
                                adminNote = note,
                            ),
                            "Pedido actualizado",
                        )
                    },
                    enabled = paidChanged || noteChanged,
                    modifier = Modifier.fillMaxWidth(),
                )

                GoldDivider()
                Text(
                    "Estado del pedido",
                    color = c.text,
                    style = MaterialTheme.typography.titleSmall,
                )
                Spacer(Modifier.height(8.dp))
                // Each chip sends a status-only patch, and the chip for the current status sends
                // one too.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(OrderStatus.all) { st ->
                        GoldChip(
                            label = OrderStatus.label(st),
                            selected = order.status == st,
                            onClick = { onPatch(OrderPatch(status = st), "Estado actualizado") },
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Only asks the screen to confirm; nothing is deleted from the card itself.
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Filled.Delete, contentDescription = "Borrar pedido", tint = c.muted)
                    }
                }
            }
        }
    }
}
