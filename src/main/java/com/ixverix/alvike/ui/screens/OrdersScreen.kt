/*
 * Renders the user's order list with pull-to-refresh, plus a card for looking up any order by code
 * and phone. OrdersScreen reads the orders, loading flag and error from AppViewModel as
 * lifecycle-aware state and draws one OrderRow per order. Refreshing and retrying go through
 * vm.refreshOrders. Tapping a row navigates by order id, and a successful lookup through vm.track
 * opens that order's route. The lookup fields, the error text and the busy flag are local UI state
 * that the ViewModel never sees.
 */
package com.ixverix.alvike.ui.screens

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.GoldTitle
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.StatusPill
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.formatDate
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.navigation.openTab
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

/**
 * Screen entry point. The whole body recomposes whenever the orders, loading or error flows emit,
 * and collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrdersScreen(nav: NavHostController, vm: AppViewModel) {
    val palette = LocalAlvike.current
    val orders by vm.orders.collectAsStateWithLifecycle()
    val isLoading by vm.isLoadingOrders.collectAsStateWithLifecycle()
    val ordersError by vm.ordersError.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Code and phone use rememberSaveable, so typed input survives rotation and process
    // recreation. The error text and busy flag below use plain remember and reset on recreation.
    var code by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var trackError by remember { mutableStateOf<String?>(null) }
    var isTracking by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().atmosphere()) {
        Column(Modifier.statusBarsPadding().padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 8.dp)) {
            GoldTitle("Mis pedidos", size = 28.sp)
            Text("Sigue tus pedidos y reservas", color = palette.muted, style = MaterialTheme.typography.bodySmall)
        }

        // The refresh spinner is bound to the ViewModel's loading flag rather than local state, so
        // a refresh started anywhere shows here. weight(1f) gives the list all the height left
        // below the header.
        PullToRefreshBox(
            isRefreshing = isLoading,
            onRefresh = vm::refreshOrders,
            modifier = Modifier.weight(1f),
        ) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The empty state appears only once loading has finished. During the first load
                // the list holds just the lookup card. One ordersError check picks both the texts
                // and the action: with an error, the button retries the fetch, and without one it
                // switches to the "shop" tab.
                if (orders.isEmpty() && !isLoading) {
                    item {
                        EmptyState(
                            icon = Icons.Filled.Inventory2,
                            title = if (ordersError != null) "No se pudieron cargar" else "Aún no tienes pedidos",
                            message = ordersError ?: "Cuando reserves o compres un producto aparecerá aquí.",
                            actionLabel = if (ordersError != null) "Reintentar" else "Ir a la tienda",
                            onAction = { if (ordersError != null) vm.refreshOrders() else nav.openTab("shop") },
                        )
                    }
                }

                // Keying by order id keeps each row's identity stable when a refresh reorders or
                // inserts orders.
                items(orders, key = { it.id }) { order ->
                    OrderRow(order, onClick = { nav.navigate(Routes.order(order.id)) })
                }

                // Track any order (e.g. from another device)
                item {
                    // The lookup card is always the last item, so it shows whether the list is
                    // empty, loading or full.
                    SurfaceCard(modifier = Modifier.padding(top = 8.dp)) {
                        Text("Buscar un pedido", color = palette.text, style = MaterialTheme.typography.titleMedium)
                        Text(
                            "¿Hiciste el pedido desde otro móvil? Escribe el código y tu teléfono.",
                            color = palette.muted, style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(12.dp))
                        AppTextField(
                            value = code,
                            onValueChange = { code = it.uppercase().take(12) },
                            placeholder = "Código (ALV-XXXXXX)",
                            leadingIcon = Icons.Filled.QrCode,
                            capitalization = KeyboardCapitalization.Characters,
                        )
                        Spacer(Modifier.height(10.dp))
                        AppTextField(
                            value = phone,
                            onValueChange = { phone = it.take(20) },
                            placeholder = "Teléfono del pedido",
                            leadingIcon = Icons.Filled.Phone,
                            keyboardType = KeyboardType.Phone,
                        )
                        trackError?.let {
                            Text(it, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                        }
                        Spacer(Modifier.height(12.dp))
                        // The button stays disabled while a lookup runs, which blocks a second
                        // concurrent request. It also stays disabled while either field is blank.
                        GoldOutlineButton(
                            text = if (isTracking) "Buscando…" else "Buscar pedido",
                            enabled = !isTracking && code.isNotBlank() && phone.isNotBlank(),
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                isTracking = true; trackError = null
                                scope.launch {
                                    // track returns a Result. Success navigates to the found
                                    // order's id, and failure turns the exception into readable
                                    // text via friendlyMessage. The busy flag is cleared after
                                    // either branch, so the button re-enables.
                                    val r = vm.track(code, phone)
                                    r.onSuccess { nav.navigate(Routes.order(it.id)) }
                                    r.onFailure { trackError = it.friendlyMessage() }
                                    isTracking = false
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single tappable order summary: thumbnail on the left, name, code, date and status in the
 * middle, and the total on the right.
 */
@Composable
private fun OrderRow(order: Order, onClick: () -> Unit) {
    val palette = LocalAlvike.current
    // Clip comes before background so the fill follows the rounded corners. pressable comes before
    // padding so the inner 12dp is part of the touch area.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)).background(palette.surface)
            .border(1.dp, palette.outline, RoundedCornerShape(16.dp))
            .pressable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The product name doubles as the image's content description.
        NetImage(order.productImage, order.productName,
            modifier = Modifier.size(68.dp).clip(RoundedCornerShape(12.dp)))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(order.productName, color = palette.text, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The order code and formatted creation date share one muted line, separated by a
            // middle dot.
            Text("${order.code} · ${formatDate(order.createdAt)}", color = palette.muted,
                style = MaterialTheme.typography.labelSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                StatusPill(order.status)
                Spacer(Modifier.width(8.dp))
                // The outstanding balance shows only when it is positive and the status is not the
                // literal "cancelado". For example, remaining 5000 on an active order shows
                // "Falta" plus the fcfa-formatted 5000, while the same amount on a cancelled order
                // shows nothing.
                if (order.remaining > 0 && order.status != "cancelado") {
                    Text("Falta ${fcfa(order.remaining)}", color = palette.gold, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        // The total sits outside the weighted column, so it keeps its natural width while a long
        // product name ellipsizes instead.
        Text(fcfa(order.total), color = palette.text, style = MaterialTheme.typography.titleSmall)
    }
}
