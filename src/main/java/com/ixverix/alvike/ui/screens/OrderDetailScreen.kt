/*
 * Shows the detail screen for one order: it gets an OrderViewModel tied to the order id, collects
 * its order and store-settings flows, and shows a loading and retry state until an order arrives.
 * Once loaded, it stacks cards in a scrolling column: a header, a status timeline, amounts,
 * payment instructions and a reference form while money is still owed, a review form after
 * delivery, and contact actions. Only the order's owner, as judged by isMine, gets the reference
 * and review forms. Both forms send through the ViewModel in a coroutine and report the outcome on
 * the Scaffold's shared snackbar host.
 */
package com.ixverix.alvike.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderItem
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.ui.components.AmountRow
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldDivider
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.StarPicker
import com.ixverix.alvike.ui.components.StatusPill
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.copyToClipboard
import com.ixverix.alvike.ui.components.dial
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.formatDateTime
import com.ixverix.alvike.ui.components.whatsapp
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.OrderViewModel
import kotlinx.coroutines.launch

/**
 * Entry composable for an order; orderId drives both the ViewModel key and the id passed to the
 * ViewModel constructor.
 */
@Composable
fun OrderDetailScreen(nav: NavHostController, orderId: String) {
    // viewModel() returns one instance per key inside a ViewModelStoreOwner, so without this
    // per-order key a second order screen in the same owner could reuse the first order's
    // ViewModel.
    val vmKey = "order-$orderId"
    // The cast throws ClassCastException if the Application class is not AlvikeApplication.
    val app = LocalContext.current.applicationContext as AlvikeApplication
    // The factory is remembered per key, so it is rebuilt only when the order id changes; it only
    // runs when no ViewModel exists yet under vmKey.
    val factory = remember(vmKey) {
        viewModelFactory { initializer { OrderViewModel(app, orderId) } }
    }
    val orderViewModel: OrderViewModel = viewModel(key = vmKey, factory = factory)

    // Collection pauses while the lifecycle is below STARTED, and the last value is kept.
    val order by orderViewModel.order.collectAsStateWithLifecycle()
    val settings by orderViewModel.settings.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // The container colour is transparent so the background drawn by atmosphere() shows through
    // behind the content.
    Scaffold(
        modifier = Modifier.atmosphere(),
        topBar = {
            DetailTopBar(title = order?.code ?: "Pedido", onBack = { nav.popBackStack() })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { padding ->
        val currentOrder = order
        // A null order means it has not loaded or could not be found, so the loading block and the
        // retry prompt are shown together.
        if (currentOrder == null) {
            Column(Modifier.padding(padding)) {
                LoadingBlock()
                EmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = "Buscando tu pedido",
                    message = "Si no aparece, revisa tu conexión.",
                    actionLabel = "Reintentar",
                    onAction = { orderViewModel.refresh() }
                )
            }
            // Leaves only the Scaffold content lambda; the top bar keeps its "Pedido" fallback
            // title.
            return@Scaffold
        }

        val scrollState = rememberScrollState()
        // The Scaffold padding comes before verticalScroll so the bar insets stay fixed, while the
        // horizontal, navigation-bar and bottom padding scroll with the content, letting the last
        // card clear the system bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp)
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OrderHeader(currentOrder)
            StatusTimeline(currentOrder)
            AmountsCard(currentOrder)

            // Example: payNow 10000 and amountPaid 4000 shows the instructions; once amountPaid
            // reaches 10000, or the order is cancelled, the whole block disappears.
            if (currentOrder.status != "cancelado" && currentOrder.amountPaid < currentOrder.payNow) {
                PaymentInstructions(currentOrder, settings)
                // Non-owners see how to pay but cannot submit a payment reference.
                if (orderViewModel.isMine(currentOrder)) {
                    ReferenceCard(currentOrder, orderViewModel, snackbarHostState)
                }
            }
            // Reviews are only offered for delivered orders and only to the owner.
            if (currentOrder.status == "entregado" && orderViewModel.isMine(currentOrder)) {
                // A null value means every item has been reviewed, so a thank-you message replaces
                // the form.
                val toReview = currentOrder.nextToReview
                if (toReview == null) {
                    SurfaceCard { Text(text = "¡Gracias por tus valoraciones!", style = MaterialTheme.typography.bodyMedium, color = LocalAlvike.current.muted) }
                } else {
                    // Keyed by product so each pending item gets a fresh form state.
                    key(toReview.productId) {
                        ReviewForm(currentOrder, toReview, orderViewModel, snackbarHostState)
                    }
                }
            }
            // ContactCard emits nothing when no phone or WhatsApp number is configured.
            ContactCard(currentOrder, settings)
        }
    }
}

/**
 * Summary card: the main product with its quantity, creation time and status pill, then a per-line
 * list, customization, delivery details and the store note, each section appearing only when it
 * has content.
 */
@Composable
private fun OrderHeader(order: Order) {
    val p = LocalAlvike.current
    SurfaceCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            NetImage(
                url = order.productImage,
                contentDescription = order.productName,
                modifier = Modifier.size(76.dp).clip(RoundedCornerShape(14.dp))
            )
            Spacer(modifier = Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(order.productName, color = p.text, style = MaterialTheme.typography.titleMedium)
                // Only a qty of exactly 1 uses the singular, so 0 or 2 reads as plural.
                Text(
                    text = "${order.qty} ${if (order.qty == 1) "artículo" else "artículos"}",
                    color = p.muted,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(formatDateTime(order.createdAt), color = p.muted, style = MaterialTheme.typography.bodySmall)
                Spacer(modifier = Modifier.height(6.dp))
                StatusPill(order.status)
            }
        }

        // The line list is shown only for multi-line orders, because the header row above already
        // shows the single product.
        if (order.lines.size > 1) {
            GoldDivider()
            Text("Productos", color = p.gold, style = MaterialTheme.typography.labelLarge)
            order.lines.forEach { line ->
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    NetImage(
                        url = line.image,
                        contentDescription = line.name,
                        modifier = Modifier.size(40.dp).clip(RoundedCornerShape(8.dp))
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "${line.qty} × ${line.name}",
                        color = p.text,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f)
                    )
                    Text(fcfa(line.lineTotal), color = p.text, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        if (order.customization.isNotBlank()) {
            GoldDivider()
            Text("Personalización", color = p.gold, style = MaterialTheme.typography.labelLarge)
            Text(order.customization, color = p.text, style = MaterialTheme.typography.bodyMedium)
        }

        GoldDivider()
        Text("Entrega", color = p.gold, style = MaterialTheme.typography.labelLarge)
        // Blank parts are dropped before joining, e.g. address "Calle 5" with a blank city gives
        // "Calle 5" and no dangling comma.
        val addr = listOf(order.address, order.city).filter { it.isNotBlank() }.joinToString(", ")
        // Name, phone and address each take their own line, and blank ones are skipped, so a fully
        // blank delivery block renders as empty text.
        val quienParts = listOf(order.customerName, order.phone, addr).filter { it.isNotBlank() }
        Text(quienParts.joinToString("\n"), color = p.text, style = MaterialTheme.typography.bodyMedium)
        if (order.notes.isNotBlank()) {
            Text("Notas: ${order.notes}", color = p.muted, style = MaterialTheme.typography.bodySmall)
        }

        if (order.adminNote.isNotBlank()) {
            GoldDivider()
            Text("Mensaje de la tienda", color = p.gold, style = MaterialTheme.typography.labelLarge)
            Text(order.adminNote, color = p.text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Draws the progress steps; a cancelled order shows only a notice and returns before any step is
 * built.
 */
@Composable
private fun StatusTimeline(order: Order) {
    val p = LocalAlvike.current
    if (order.status == "cancelado") {
        SurfaceCard {
            Text(text = "Este pedido fue cancelado.", style = MaterialTheme.typography.bodyMedium, color = p.muted)
        }
        return
    }
    
    // The step order fixes the indices used by activeIndex below; only the labels are rendered,
    // and the payment label depends on whether the order is a reservation.
    val steps = listOf(
        "pendiente" to "Pedido recibido",
        "reservado" to if (order.isReservation) "Reserva pagada" else "Pago recibido",
        "enviado" to "En camino",
        "entregado" to "Entregado"
    )
    
    // Last reached step; "pagado" shares the payment step with "reservado".
    val activeIndex = when (order.status) {
        "enviado" -> 2
        "pagado", "reservado" -> 1
        "entregado" -> 3
        else -> 0
    }
    
    SurfaceCard {
        CardTitle("Seguimiento")
        // Each step up to activeIndex gets a gold check circle, e.g. "enviado" fills steps 0 to 2
        // and leaves "Entregado" muted; only the active step uses the heavier title style.
        steps.forEachIndexed { index, (_, label) ->
            val done = index <= activeIndex
            Row(
                modifier = Modifier.padding(vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .background(
                            color = if (done) p.gold else p.surfaceHigh,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    if (done) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = p.onGold
                        )
                    }
                }
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = label,
                    color = if (done) p.text else p.muted,
                    style = if (index == activeIndex) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * Lists the order's money figures; the subtitle and the last two labels change depending on
 * whether the order is a reservation.
 */
@Composable
private fun AmountsCard(order: Order) {
    SurfaceCard {
        CardTitle(
            text = "Pago",
            subtitle = if (order.isReservation) "Reserva del ${order.reservePercent}%" else "Pago completo"
        )
        AmountRow("Total del pedido", fcfa(order.total))
        // The per-item customization fee is multiplied by qty, e.g. a fee of 2000 on 3 items shows
        // 6000; the row is hidden when the fee is 0 or below.
        if (order.customizationFee > 0) {
            AmountRow("Incluye personalización", fcfa(order.customizationFee * order.qty))
        }
        AmountRow(if (order.isReservation) "A pagar para reservar" else "A pagar", fcfa(order.payNow))
        AmountRow("Pagado", fcfa(order.amountPaid), strong = true)
        GoldDivider()
        AmountRow(if (order.isReservation) "Pagas al recibir" else "Pendiente", fcfa(order.remaining), strong = true)
    }
}

/**
 * Tells the customer how to pay the outstanding amount, choosing fields from the store settings
 * according to the order's payment method.
 */
@Composable
private fun PaymentInstructions(order: Order, settings: StoreSettings) {
    val p = LocalAlvike.current
    val context = LocalContext.current
    // Clamped at zero so overpayment never shows a negative amount, e.g. payNow 15000 and
    // amountPaid 5000 gives 10000.
    val owe = (order.payNow - order.amountPaid).coerceAtLeast(0)
    
    SurfaceCard {
        CardTitle(text = "Cómo pagar ${fcfa(owe)}")
        // Only "movil" and "banco" are matched; any other method, blank included, falls to the
        // cash instructions.
        when (order.method) {
            "movil" -> {
                InstructionLine("Servicio", settings.mobileMoneyProvider)
                CopyLine("Número", settings.mobileMoneyNumber) {
                    copyToClipboard(context, "Número", settings.mobileMoneyNumber)
                }
                InstructionLine("A nombre de", settings.mobileMoneyName)
                // The order code is offered as the payment concept so the store can match the
                // incoming payment to this order.
                CopyLine("Concepto", order.code) {
                    copyToClipboard(context, "Código", order.code)
                }
                Text(
                    text = "Envía el dinero desde tu móvil y escribe abajo la referencia de la operación.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = p.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            "banco" -> {
                // A blank bank name is replaced by a promise to send the details over WhatsApp, so
                // the row is never hidden.
                InstructionLine("Banco", settings.bankName.ifBlank { "Te lo enviaremos por WhatsApp" })
                if (settings.bankAccount.isNotBlank()) {
                    CopyLine("Cuenta", settings.bankAccount) {
                        copyToClipboard(context, "Cuenta", settings.bankAccount)
                    }
                }
                InstructionLine("Titular", settings.bankHolder)
                CopyLine("Concepto", order.code) {
                    copyToClipboard(context, "Código", order.code)
                }
                Text(
                    text = "Haz la transferencia y escribe abajo la referencia.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = p.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            else -> {
                // As with the bank name, a blank cash point becomes a fallback message instead of
                // an empty row.
                InstructionLine("Punto de pago", settings.cashPoint.ifBlank { "Te contactaremos para acordarlo" })
                CopyLine("Tu código", order.code) {
                    copyToClipboard(context, "Código", order.code)
                }
                Text(
                    text = "Paga en efectivo mostrando tu código. Te llamaremos para confirmar.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = p.muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Skips blank values so settings the store left empty produce no row at all.
 */
@Composable
private fun InstructionLine(label: String, value: String) {
    if (value.isBlank()) return
    AmountRow(label, value)
}

/**
 * Label, highlighted value and a copy button; it hides itself for blank values, and the copy
 * action comes from the caller so the clipboard label can differ from the row label.
 */
@Composable
private fun CopyLine(label: String, value: String, onCopy: () -> Unit) {
    val p = LocalAlvike.current
    if (value.isBlank()) return
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = p.muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(text = value, color = p.gold, style = MaterialTheme.typography.titleSmall)
        IconButton(onClick = onCopy) {
            Icon(Icons.Filled.ContentCopy, contentDescription = "Copiar $label", tint = p.muted)
        }
    }
}

/**
 * Lets the owner send the reference of a payment already made, with the result shown on the shared
 * snackbar.
 */
@Composable
private fun ReferenceCard(order: Order, orderViewModel: OrderViewModel, snackbarHostState: SnackbarHostState) {
    val p = LocalAlvike.current
    val scope = rememberCoroutineScope()
    // The field is seeded from the stored reference and reset only when the order id changes, so a
    // refreshed order does not overwrite text being typed.
    var reference by remember(order.id) { mutableStateOf(order.paymentReference) }
    var sending by remember { mutableStateOf(false) }

    SurfaceCard {
        CardTitle("¿Ya pagaste?", "Escribe la referencia para que confirmemos tu pago")
        AppTextField(
            value = reference,
            onValueChange = { reference = it.take(200) },
            label = "Referencia de pago",
            leadingIcon = Icons.Filled.Receipt
        )
        // This notice depends on the stored value, not the field, so it appears once the order
        // itself carries a reference.
        if (order.paymentReference.isNotBlank()) {
            Text(
                text = "Referencia enviada. La tienda confirmará tu pago pronto.",
                modifier = Modifier.padding(top = 6.dp),
                color = p.gold,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        GoldOutlineButton(
            text = if (sending) "Enviando…" else "Enviar referencia",
            onClick = {
                sending = true
                scope.launch {
                    val ok = orderViewModel.submitReference(reference).isSuccess
                    sending = false
                    snackbarHostState.showSnackbar(
                        if (ok) "Referencia enviada" else "No se pudo enviar la referencia"
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !sending && reference.isNotBlank() && reference != order.paymentReference
        )
    }
}

/**
 * Review form for one pending item. Its state is remembered without keys, so the caller's
 * key(productId) is what resets it for the next item.
 */
@Composable
private fun ReviewForm(
    order: Order,
    toReview: OrderItem,
    orderViewModel: OrderViewModel,
    snackbarHostState: SnackbarHostState
) {
    val p = LocalAlvike.current
    val scope = rememberCoroutineScope()
    // The rating starts at 5 and the name is prefilled with the order's customer name.
    var rating by remember { mutableStateOf(5) }
    var comment by remember { mutableStateOf("") }
    var name by remember { mutableStateOf(order.customerName) }
    var sending by remember { mutableStateOf(false) }
    val photos = remember { mutableStateListOf<Uri>() }
    
    // The picker allows up to 4 at once, and the callback also caps the total and skips
    // duplicates, e.g. with 3 photos kept and 2 picked, only the first new one is added.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(4)
    ) { uris ->
        uris.forEach { uri ->
            if (photos.size < 4 && uri !in photos) photos.add(uri)
        }
    }

    SurfaceCard {
        CardTitle("Valora: ${toReview.name}", "Tu opinión ayuda a otros clientes")
        StarPicker(value = rating, onChange = { rating = it })
        Spacer(modifier = Modifier.height(8.dp))
        AppTextField(
            value = name,
            onValueChange = { name = it.take(60) },
            label = "Tu nombre"
        )
        Spacer(modifier = Modifier.height(10.dp))
        AppTextField(
            value = comment,
            onValueChange = { comment = it.take(1000) },
            label = "Comentario",
            singleLine = false,
            minLines = 3
        )
        Spacer(modifier = Modifier.height(10.dp))
        
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are keyed by the URI string; LazyRow requires unique keys, which the duplicate
            // check in the picker callback keeps true.
            items(photos, key = { it.toString() }) { uri ->
                Box(Modifier.size(76.dp)) {
                    NetImage(
                        url = uri.toString(),
                        contentDescription = "Foto de valoración",
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(10.dp))
                    )
                    IconButton(
                        onClick = { photos.remove(uri) },
                        modifier = Modifier.align(Alignment.TopEnd).size(28.dp)
                    ) {
                        Icon(Icons.Filled.Close, contentDescription = "Quitar foto")
                    }
                }
            }
            // The add tile appears only while fewer than 4 photos are chosen, so the limit cannot
            // be passed from the UI.
            if (photos.size < 4) {
                item {
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(p.surfaceHigh),
                        contentAlignment = Alignment.Center
                    ) {
                        // The request limits the system picker to images only, with no videos.
                        IconButton(onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) {
                            Icon(Icons.Filled.AddAPhoto, contentDescription = "Añadir fotos", tint = p.gold)
                        }
                    }
                }
            }
        }
        
        Spacer(modifier = Modifier.height(12.dp))
        GoldButton(
            text = "Publicar valoración",
            onClick = {
                sending = true
                scope.launch {
                    // toList() takes a snapshot, so removing photos while the upload runs does not
                    // change what is sent.
                    val ok = orderViewModel.submitReview(toReview.productId, rating, comment, name, photos.toList()).isSuccess
                    // sending drives the button's loading state and is cleared whether the
                    // submission succeeds or fails.
                    sending = false
                    snackbarHostState.showSnackbar(
                        if (ok) "¡Gracias por tu valoración!" else "No se pudo publicar la valoración"
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            loading = sending
        )
    }
}

/**
 * Offers call and WhatsApp actions for the order; the card is skipped when the store has no number
 * for either.
 */
@Composable
private fun ContactCard(order: Order, settings: StoreSettings) {
    val context = LocalContext.current
    val wp = settings.whatsapp
    // A blank tracking phone falls back to the WhatsApp number, as WhatsApp falls back to it.
    val phone = settings.trackingPhone.ifBlank { wp }
    // Because phone already falls back to the WhatsApp number, this is true only when both numbers
    // are blank.
    if (phone.isBlank() && wp.isBlank()) return
    
    SurfaceCard {
        CardTitle(
            text = "¿Dudas con tu pedido?",
            subtitle = "Teléfono de seguimiento: $phone"
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            GoldOutlineButton(
                text = "Llamar",
                onClick = { dial(context, phone) },
                modifier = Modifier.weight(1f),
                icon = Icons.Filled.Phone
            )
            // The message is prefilled with the store name, order code and product name so the
            // store can identify the order.
            GoldOutlineButton(
                text = "WhatsApp",
                onClick = {
                    whatsapp(
                        context = context,
                        phone = wp.ifBlank { phone },
                        message = "Hola ${settings.storeName}, consulto por mi pedido ${order.code} (${order.productName})."
                    )
                },
                modifier = Modifier.weight(1f),
                icon = Icons.AutoMirrored.Filled.Chat
            )
        }
    }
}
