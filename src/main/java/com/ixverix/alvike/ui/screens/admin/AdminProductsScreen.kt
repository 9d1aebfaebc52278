/*
 * Shows the admin list of products for one selected section, with a publish toggle, a delete
 * confirmation and links into the product editor. Product data, the loading flag and the load
 * error come from the view model's flows, and the screen asks it to load once it is shown. The
 * section filter is applied on the screen. Each product is drawn by AdminProductRow, which holds
 * no state and reports taps through its callbacks. The product picked for deletion is kept in
 * local state, and the confirmation dialog is shown only while that state is non-null.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.Sections
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldChip
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.TagBadge
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import kotlinx.coroutines.launch

/**
 * Admin product manager: lists the products of the selected section, toggles publishing, deletes,
 * and opens the editor for existing or new products. Live data via [AdminViewModel].
 */
@Composable
fun AdminProductsScreen(nav: NavHostController, vm: AdminViewModel) {
    val palette = LocalAlvike.current
    // These flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state.
    val products by vm.products.collectAsStateWithLifecycle()
    val loading by vm.isLoadingProducts.collectAsStateWithLifecycle()
    val loadError by vm.loadError.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // The section is saveable, so the chosen chip survives rotation and process recreation. It
    // starts at the default section key.
    var section by rememberSaveable { mutableStateOf("tienda") }
    // This uses plain remember, so a pending delete confirmation is dropped on rotation and the
    // dialog closes.
    var deleting by remember { mutableStateOf<Product?>(null) }

    // The Unit key makes the load run each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadProducts() }

    // The filter is cached by both keys and rebuilt only when the product list or the section
    // changes. For example, ten products with three in this section give three rows.
    val filtered = remember(products, section) { products.filter { it.section == section } }

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar(title = "Productos y precios", onBack = { nav.popBackStack() })
        },
        snackbarHost = { SnackbarHost(snack) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { nav.navigate(Routes.adminProduct(null, section)) },
                icon = { Icon(Icons.Filled.Add, null) },
                text = { Text("Añadir producto") },
                containerColor = palette.gold, contentColor = palette.onGold,
                modifier = Modifier.navigationBarsPadding(),
            )
        },
    ) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 110.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Section chips.
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(Sections.all) { s ->
                        GoldChip(label = Sections.label(s), selected = section == s, onClick = { section = s })
                    }
                }
            }
            item {
                Text(
                    "Toca un producto para cambiar su precio, fotos o descripción. Usa el ojo para publicarlo u ocultarlo.",
                    color = palette.muted, style = MaterialTheme.typography.bodySmall,
                )
            }
            // The spinner shows only when nothing has been loaded yet. A reload that already has
            // data keeps the list visible instead.
            if (loading && products.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            // If an error is set, it decides the title, replaces the message and adds a retry that
            // calls loadProducts again. If there is no error, the empty message names the section.
            // While loading with products in other sections, neither the spinner nor this state
            // appears.
            if (!loading && filtered.isEmpty()) {
                item {
                    EmptyState(
                        icon = Icons.Filled.Inventory,
                        title = if (loadError != null) "No se pudo cargar" else "Sin productos",
                        message = loadError ?: "Añade tu primer producto en ${Sections.label(section)}.",
                        actionLabel = if (loadError != null) "Reintentar" else null,
                        onAction = if (loadError != null) vm::loadProducts else null,
                    )
                }
            }
            // Items are keyed by id, which keeps row identity stable when the list changes. Ids
            // must be unique within the filtered list.
            items(filtered, key = { it.id }) { p ->
                AdminProductRow(
                    product = p,
                    onClick = { nav.navigate(Routes.adminProduct(p.id, p.section)) },
                    onTogglePublish = SaveToggleAction(scope, vm, p, snack),
                    onDelete = { deleting = p },
                )
            }
        }
    }

    // The product is captured as d, so the deleting state can be cleared before the coroutine
    // starts. The dialog then closes at once. The coroutine runs in the composition's scope, so it
    // is cancelled if the screen leaves composition.
    deleting?.let { d ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    deleting = null
                    scope.launch { DeleteProductFlow(vm, d, snack).run() }
                }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Cancelar") } },
            title = { Text("Eliminar producto") },
            text = { Text("\"${d.name}\" se eliminará de la app. Los pedidos existentes se conservan.") },
        )
    }
}

/**
 * Renders one product as a tappable card. All actions are passed up through the callbacks, and the
 * row keeps no state of its own.
 */
@Composable
internal fun AdminProductRow(
    product: Product, onClick: () -> Unit, onTogglePublish: () -> Unit, onDelete: () -> Unit,
) {
    val palette = LocalAlvike.current
    val shape = RoundedCornerShape(16.dp)
    // Clipping comes before background and press handling, so both follow the rounded shape.
    // Padding comes last, so it lies inside the tappable area.
    Row(
        Modifier.fillMaxWidth().clip(shape).background(palette.surface).border(1.dp, palette.outline, shape)
            .pressable(onClick = onClick).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the first image is shown. Null is passed when the product has no images.
        NetImage(product.images.firstOrNull(), product.name,
            Modifier.size(62.dp).clip(RoundedCornerShape(12.dp)))
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column the leftover width, so the two icon buttons stay at the
        // end and long names are cut with an ellipsis.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(product.name, color = palette.text, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(fcfa(product.price), color = palette.gold, style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Exactly one of the published and draft badges appears. The sold-out and featured
                // badges are independent and can both be added.
                if (product.published) TagBadge("Publicado", Color(0xFF52C27E)) else TagBadge("Borrador", Color(0xFFE8A33D))
                if (product.soldOut) TagBadge("Agotado", Color(0xFFE06C6C))
                if (product.featured) TagBadge("Destacado", palette.gold)
            }
        }
        // The icon, tint and content description all follow the published flag. The description
        // names the action a tap would take.
        IconButton(onClick = onTogglePublish) {
            Icon(
                if (product.published) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                if (product.published) "Ocultar" else "Publicar",
                tint = if (product.published) palette.gold else palette.muted,
            )
        }
        IconButton(onClick = onDelete) {
            Icon(Icons.Filled.Delete, "Borrar", tint = palette.muted)
        }
    }
}
