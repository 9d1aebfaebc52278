/*
 * Shows the cart from three view-model flows: the stored cart items, the product catalog and the
 * store settings. summarizeCart combines them into priced lines, unavailable items and totals. The
 * summary is recomputed only when one of the three flows emits a new value, and up to eight
 * suggestions are derived from it. Removing unavailable items goes back through the view model;
 * the new cart then flows in and reshapes the list. CartLineCard and SuggestionTile hold no state
 * and only report actions through their callbacks.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.CartLine
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.summarizeCart
import com.ixverix.alvike.ui.components.AmountRow
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldDivider
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.MinimumProgressCard
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.SwitchRow
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Cesta: the lines priced against the catalog, items no longer sold, progress towards the
 * minimum and the reserve, suggestions, the total and the way to checkout.
 */
@Composable
fun CartScreen(nav: NavHostController, vm: AppViewModel) {
    val palette = LocalAlvike.current
    val cart by vm.cart.collectAsStateWithLifecycle()
    val products by vm.products.collectAsStateWithLifecycle()
    val settingsState = vm.settings.collectAsStateWithLifecycle()
    // The State object is kept as well as its delegated value. The value feeds the summary, and
    // the State itself is passed to the line content so the settings are read there.
    val settings by settingsState
    // Keyed on all three inputs, so a price change in the catalog or a new fee in the settings
    // reprices the cart even when the cart itself is unchanged.
    val summary = remember(cart, products, settings) { summarizeCart(cart, products, settings) }
    // Products on sale that are not in the cart yet.
    val suggestions = remember(summary, products) {
        // Sold-out products and products already among the priced lines are left out, and the
        // first eight left are kept in catalog order. For example, with 20 products, 3 in the cart
        // and 2 others sold out, the first 8 of the remaining 15 are shown.
        products.filter { p -> !p.soldOut && summary.lines.none { it.product.id == p.id } }.take(8)
    }

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = { DetailTopBar("Mi cesta", onBack = { nav.popBackStack() }) },
        bottomBar = {
            if (!summary.isEmpty) {
                // The bottom bar shows only when there are priced lines. navigationBarsPadding
                // keeps the total and the button above the system navigation bar.
                Column(
                    Modifier.fillMaxWidth().background(palette.canvas).navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                ) {
                    AmountRow("Total", fcfa(summary.total), strong = true)
                    GoldButton("Ir a pagar", onClick = { nav.navigate(Routes.CHECKOUT) }, modifier = Modifier.fillMaxWidth())
                }
            }
        },
    ) { pad ->
        if (summary.isEmpty && summary.unavailable.isEmpty()) {
            // The empty state appears only when there are no priced lines and no unavailable
            // items. A cart holding only unavailable items still shows the list, so those items
            // can be removed.
            EmptyState(
                icon = Icons.Outlined.ShoppingBag,
                title = "Tu cesta está vacía",
                message = "Añade productos desde la tienda.",
                modifier = Modifier.padding(pad),
                actionLabel = "Seguir comprando",
                onAction = { nav.popBackStack() },
            )
            // Returning here ends the Scaffold content, so the list below is never built for an
            // empty cart.
            return@Scaffold
        }
        // Both item builders are made once, outside the list, and then called with the lazy scope
        // and the index of each item.
        val lineContent = CartLineItemsContent(summary.lines, nav, vm, settingsState)
        val suggestionContent = ProductItemsContent(suggestions, nav, vm)
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The progress card needs priced lines, so it is skipped when only unavailable items
            // remain.
            if (!summary.isEmpty) item { MinimumProgressCard(summary) }
            // Lines are keyed by product id. Lazy list keys must be unique, so each product may
            // appear in only one line.
            items(
                summary.lines.size,
                key = CartLineItemsKey({ it.product.id }, summary.lines),
                contentType = CartLineItemsContentType(CartLineItemsDefaultContentType, summary.lines),
            ) { lineContent(this, it) }
            if (summary.unavailable.isNotEmpty()) item {
                SurfaceCard {
                    CardTitle("Ya no disponibles", "Se agotaron o dejaron de venderse; no cuentan en el total")
                    // Each unavailable item is named from the current catalog. An id the catalog
                    // no longer holds shows as a withdrawn product.
                    summary.unavailable.forEach { item ->
                        Text(products.firstOrNull { it.id == item.productId }?.name ?: "Producto retirado",
                            color = palette.muted, style = MaterialTheme.typography.bodyMedium)
                    }
                    // All unavailable ids are removed in one call. They are passed as a set, so a
                    // repeated id counts once.
                    GoldOutlineButton(
                        "Quitar no disponibles",
                        onClick = { vm.removeFromCart(summary.unavailable.map { it.productId }.toSet()) },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    )
                }
            }
            if (suggestions.isNotEmpty()) item {
                Column {
                    Text("También te puede gustar", color = palette.text, style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(bottom = 8.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Suggestions are keyed by product id, so a row keeps its place when the
                        // list above it changes.
                        items(
                            suggestions.size,
                            key = ProductItemsKey({ it.id }, suggestions),
                            contentType = ProductItemsContentType(ProductItemsDefaultContentType, suggestions),
                        ) { suggestionContent(this, it) }
                    }
                }
            }
            // The summary card repeats the total from the bottom bar, split into products and
            // delivery.
            if (!summary.isEmpty) item {
                SurfaceCard {
                    CardTitle("Resumen")
                    AmountRow("Productos", fcfa(summary.subtotal))
                    // A delivery fee of zero is shown as free. The summary decides when the fee is
                    // zero.
                    AmountRow("Envío", if (summary.deliveryFee == 0) "Gratis" else fcfa(summary.deliveryFee))
                    GoldDivider()
                    AmountRow("Total del pedido", fcfa(summary.total), strong = true)
                }
            }
        }
    }
}

/**
 * One cart line: the product (a tap opens it), quantity from 1 to 50, removal and, where the
 * product takes a design, the customization switch and its text.
 */
@Composable
fun CartLineCard(
    line: CartLine,
    customizationFee: Int,
    onTapProduct: () -> Unit,
    onQty: (Int) -> Unit,
    onRemove: () -> Unit,
    onToggleSelected: (Boolean) -> Unit,
    onUpdateNote: (String) -> Unit,
) {
    val palette = LocalAlvike.current
    // The quantity shown and changed is the stored cart item's quantity, not a count kept by this
    // card.
    val qty = line.item.qty
    SurfaceCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            NetImage(line.product.images.firstOrNull(), line.product.name,
                Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)).pressable(onTapProduct))
            Spacer(Modifier.width(12.dp))
            // The name column opens the product as well as the image, so most of the row is one
            // tap target, apart from the delete button.
            Column(Modifier.weight(1f).pressable(onTapProduct)) {
                Text(line.product.name, color = palette.text, style = MaterialTheme.typography.titleSmall,
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The unit price shown is the line's unit price, and the note about customization
                // is added only when the line's fee is above zero.
                Text(fcfa(line.unitPrice) + if (line.fee > 0) " · con personalización" else "",
                    color = palette.muted, style = MaterialTheme.typography.bodySmall)
            }
            // Delete calls onRemove at once, without asking for confirmation.
            IconButton(onClick = onRemove) {
                Icon(Icons.Outlined.Delete, "Quitar ${line.product.name}", tint = palette.muted)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Minus is disabled at 1 and plus at 50, so these buttons alone keep the quantity
            // within 1 to 50. For example, at 50 only minus works; at 1 only plus works, and the
            // delete icon removes the line.
            IconButton(onClick = { onQty(qty - 1) }, enabled = qty > 1) { Icon(Icons.Filled.Remove, "Menos", tint = palette.gold) }
            Text("$qty", color = palette.text, style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = { onQty(qty + 1) }, enabled = qty < 50) { Icon(Icons.Filled.Add, "Más", tint = palette.gold) }
            Spacer(Modifier.weight(1f))
            Text(fcfa(line.lineTotal), color = palette.text, style = MaterialTheme.typography.titleSmall)
        }
        // Products of the custom section always take a design; others only when asked for.
        if (line.product.customizable && !line.isCustomSection) {
            // The subtitle shows the per-unit fee passed in, not the line's fee.
            SwitchRow("Personalizar", "+${fcfa(customizationFee)} por unidad", line.item.wantsCustomization, onToggleSelected)
        }
        if (line.isCustomSection || line.item.wantsCustomization) {
            // The design field shows for custom-section lines and for lines with customization
            // switched on. When needsDesign is set, the helper text asks for a description;
            // otherwise it shows the current length against 600, such as 42/600.
            AppTextField(
                value = line.item.customization,
                onValueChange = onUpdateNote,
                label = "Tu diseño (texto, nombre, colores…)",
                singleLine = false,
                minLines = 2,
                supporting = if (line.needsDesign) "Describe tu diseño para poder pedir" else "${line.item.customization.length}/600",
            )
        }
    }
}

/** A suggested product: a tap opens it, the cart icon adds one unit. */
@Composable
fun SuggestionTile(product: Product, onClick: () -> Unit, onAdd: () -> Unit) {
    // The tile is 140 dp wide, so the horizontal row scrolls when its tiles do not fit. A tap
    // anywhere opens the product, while the cart button is a separate clickable, so adding a unit
    // does not also open it.
    val palette = LocalAlvike.current
    Column(
        Modifier.width(140.dp).clip(RoundedCornerShape(14.dp)).background(palette.surface)
            .pressable(onClick).padding(8.dp),
    ) {
        // The image is square and as wide as the tile, with a null first image falling back to the
        // placeholder block.
        NetImage(product.images.firstOrNull(), product.name,
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp)))
        Text(product.name, color = palette.text, style = MaterialTheme.typography.bodySmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(fcfa(product.price), color = palette.gold, style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.weight(1f))
            IconButton(onClick = onAdd, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.AddShoppingCart, "Añadir ${product.name}", tint = palette.gold)
            }
        }
    }
}
