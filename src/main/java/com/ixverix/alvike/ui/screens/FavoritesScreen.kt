/*
 * Shows the user's saved products as a two-column grid, built by filtering the view model's
 * product list against its favorite ids. Both flows are collected with lifecycle awareness, and
 * the filtered list is rebuilt only when either of them changes. With nothing saved, a full-width
 * empty state offers a way back to the shop tab. Otherwise each card un-favorites through the view
 * model or opens that product's route.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.ProductCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.navigation.openTab
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AppViewModel

@Composable
fun FavoritesScreen(nav: NavHostController, vm: AppViewModel) {
    // Collection pauses while the screen's lifecycle is below STARTED and resumes with the latest
    // value.
    val items by vm.products.collectAsStateWithLifecycle()
    val favoriteIds by vm.favorites.collectAsStateWithLifecycle()
    val c = LocalAlvike.current
    // Keeps the product list's order rather than the favorites' order, and drops ids with no
    // matching product: products [a, b, c] with favorites {c, a, z} gives [a, c].
    val saved = remember(items, favoriteIds) { items.filter { it.id in favoriteIds } }

    // The container is a fully transparent copy of the canvas colour, so the Scaffold paints
    // nothing opaque over the atmosphere modifier.
    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = c.canvas.copy(alpha = 0f),
        topBar = { DetailTopBar("Favoritos", { nav.popBackStack() }) },
    ) { pad ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The card items below still run but add nothing, because saved is empty here.
            if (saved.isEmpty()) {
                // Stretches across both columns so the message is not squeezed into one cell.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // The action pops this screen before switching to the shop tab, so favorites
                    // is not left beneath it.
                    EmptyState(
                        icon = Icons.Outlined.FavoriteBorder,
                        title = "Aún no tienes favoritos",
                        message = "Toca el corazón de un producto para guardarlo aquí.",
                        actionLabel = "Ver la tienda",
                        onAction = { nav.popBackStack(); nav.openTab("shop") },
                    )
                }
            }
            // Keyed by id, so un-favoriting a card drops it from the grid without other cards
            // taking over its state. Every entry is a favorite, so isFavorite is always true.
            items(saved, key = { it.id }) { p ->
                ProductCard(
                    product = p,
                    isFavorite = true,
                    onFavorite = { vm.toggleFavorite(p.id) },
                    onClick = { nav.navigate(Routes.product(p.id)) },
                )
            }
        }
    }
}
