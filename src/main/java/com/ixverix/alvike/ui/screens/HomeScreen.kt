/*
 * Builds the start screen as one scrolling column inside a pull-to-refresh box: a header with the
 * cart count, an optional announcement, the banner, a search entry, four tiles, a catalog status
 * slot and two product rows. The settings supply the text and images, the products feed the
 * featured and newest rows, and hasCatalog, isRefreshing and catalogError decide whether a
 * spinner, an error card or nothing sits above the rows. Callbacks are remembered per view model
 * or controller, so the same objects reach the rows on each recomposition. The search entry and
 * two of the tiles switch tabs, while the other two tiles push routes.
 */
package com.ixverix.alvike.ui.screens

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.CartButton
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldTitle
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.navigation.openTab
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Inicio: identity, banner and announcement from the settings, a search entry, the ways to the
 * sections and the community, and two product rows. Pulling down refreshes the catalog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(nav: NavHostController, vm: AppViewModel) {
    val palette = LocalAlvike.current
    val settings by vm.settings.collectAsStateWithLifecycle()
    val products by vm.products.collectAsStateWithLifecycle()
    val favorites by vm.favorites.collectAsStateWithLifecycle()
    val cart by vm.cart.collectAsStateWithLifecycle()
    val hasCatalog by vm.hasCatalog.collectAsStateWithLifecycle()
    val isRefreshing by vm.isRefreshing.collectAsStateWithLifecycle()
    val catalogError by vm.catalogError.collectAsStateWithLifecycle()
    // The refresh and the two favorite toggles are built once per view model. HomeScreenRefresh
    // serves both the pull gesture and the retry on the error card.
    val refresh = remember(vm) { HomeScreenRefresh(vm) }
    val toggleFeatured = remember(vm) { HomeScreenToggleFeaturedFavorite(vm) }
    val toggleNewest = remember(vm) { HomeScreenToggleNewestFavorite(vm) }
    // Remembered on nav so the same lambda goes to both rows; it pushes the route for the tapped
    // product's id.
    val openProduct: (Product) -> Unit = remember(nav) { { nav.navigate(Routes.product(it.id)) } }
    // The products come newest first, so the first ten are the latest arrivals.
    val featured = remember(products) { products.filter { it.featured } }
    // Both lists are recomputed only when the product list changes, and a product that is featured
    // and recent appears in both rows. With fewer than ten products, take returns all of them.
    val newest = remember(products) { products.take(10) }

    // The pull indicator follows isRefreshing, while the LoadingBlock further down follows
    // hasCatalog; the two come from separate flows.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = refresh,
        modifier = Modifier.fillMaxSize().atmosphere(),
    ) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item {
                Row(
                    Modifier.statusBarsPadding().padding(start = 20.dp, end = 8.dp, top = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The logo and its spacer appear only when a logo URL is set. Otherwise the
                    // title starts at the left padding.
                    if (settings.logoUrl.isNotBlank()) {
                        NetImage(settings.logoUrl, settings.storeName, Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)))
                        Spacer(Modifier.width(10.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        GoldTitle(settings.storeName, size = 28.sp)
                        Text(settings.tagline, color = palette.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    CartButton(cart.sumOf { it.qty }, onClick = { nav.navigate(Routes.CART) })
                }
            }
            // A blank announcement adds no item at all, so no empty gold strip is left between the
            // header and the banner.
            if (settings.announcement.isNotBlank()) item {
                Row(
                    Modifier.padding(horizontal = 16.dp).fillMaxWidth()
                        .background(palette.gold.copy(alpha = 0.15f), RoundedCornerShape(14.dp)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Campaign, null, tint = palette.gold)
                    Spacer(Modifier.width(10.dp))
                    Text(settings.announcement, color = palette.text, style = MaterialTheme.typography.bodyMedium)
                }
            }
            item {
                // The banner is a Box, so the Column added after the image paints over it, and
                // clipping the Box rounds both layers.
                Box(Modifier.padding(horizontal = 16.dp).fillMaxWidth().height(180.dp).clip(RoundedCornerShape(20.dp))) {
                    NetImage(settings.bannerUrl, settings.bannerTitle, Modifier.fillMaxSize())
                    // The gradient runs from clear at the top to 60% black at the bottom, where
                    // the white title and subtitle sit, which keeps them legible over light
                    // images.
                    Column(
                        Modifier.fillMaxSize()
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f))))
                            .padding(16.dp),
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        Text(settings.bannerTitle, color = Color.White, style = MaterialTheme.typography.headlineSmall)
                        Text(settings.bannerSubtitle, color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // requestSearchFocus runs before openTab, so the flag is already set when the catalog
            // screen composes and its effect reads it. The 14dp inner padding comes after
            // pressable, so a tap anywhere on the padded row counts.
            item {
                // Opens the shop tab, whose search field then takes the focus.
                Row(
                    Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(14.dp))
                        .background(palette.surface).border(1.dp, palette.outline, RoundedCornerShape(14.dp))
                        .pressable { vm.requestSearchFocus(); nav.openTab(Routes.SHOP) }.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Search, null, tint = palette.muted)
                    Spacer(Modifier.width(10.dp))
                    Text("Buscar productos", color = palette.muted, style = MaterialTheme.typography.bodyMedium)
                }
            }
            item {
                // The labels differ from the bottom bar's, which names the same two tabs.
                Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The two store tabs open through openTab, while Personalizados and
                        // Comunidad are pushed with navigate, and both of those screens offer
                        // their own back arrow.
                        SectionTile(Icons.Filled.ShoppingCart, "Ver la tienda", Modifier.weight(1f)) { nav.openTab(Routes.SHOP) }
                        SectionTile(Icons.Filled.SportsEsports, "Ver Zona Friki", Modifier.weight(1f)) { nav.openTab(Routes.OTAKU) }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        SectionTile(Icons.Filled.Brush, "Personalizados", Modifier.weight(1f)) { nav.navigate(Routes.CUSTOM) }
                        SectionTile(Icons.Filled.Forum, "Comunidad", Modifier.weight(1f)) { nav.navigate(Routes.COMMUNITY) }
                    }
                }
            }
            // A cached catalog stays on screen while a refresh fails; the error then shows above
            // the rows with its retry.
            catalogError?.let { error ->
                item {
                    // When there is a catalog error, this card takes the place of the spinner,
                    // because the check below requires catalogError to be null. Any rows already
                    // loaded still follow it.
                    EmptyState(Icons.Outlined.CloudOff, "No se pudo cargar la tienda", error,
                        actionLabel = "Reintentar", onAction = refresh)
                }
            }
            // The spinner shows only while no catalog exists and no error is known. Example: a
            // first launch without a connection gives the error card and no spinner, while a first
            // launch online shows the spinner until hasCatalog turns true.
            if (!hasCatalog && catalogError == null) item { LoadingBlock() }
            // An empty row draws nothing, so while the catalog loads only the spinner appears in
            // this part of the screen.
            item { ProductRow("Destacados", featured, favorites, toggleFeatured, openProduct) }
            item { ProductRow("Novedades", newest, favorites, toggleNewest, openProduct) }
        }
    }
}

/** A titled horizontal row of product cards; nothing is drawn for an empty list. */
@Composable
private fun ProductRow(
    title: String,
    items: List<Product>,
    favorites: Set<String>,
    onToggleFavorite: (String) -> Unit,
    onOpen: (Product) -> Unit,
) {
    // Returning early drops the title as well, so an empty list leaves no heading behind.
    if (items.isEmpty()) return
    Column {
        Text(title, color = LocalAlvike.current.text, style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(start = 20.dp, bottom = 8.dp))
        // ProductRowItemContent receives the set of favorite ids together with the toggle, which
        // is called with a product id.
        val content = ProductRowItemContent(items, favorites, onToggleFavorite, onOpen)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cards are keyed by product id, which must be unique within this row. The same
            // product can appear in both rows because each LazyRow keeps its own keys.
            items(
                items.size,
                key = ProductRowItemKey({ it.id }, items),
                contentType = ProductRowItemContentType(ProductRowItemsDefaultContentType, items),
            ) { content(this, it) }
        }
    }
}

/**
 * One tappable tile. The caller's modifier, which carries weight(1f), comes first, so two tiles
 * split a row equally. The label stays on a single line.
 */
@Composable
private fun SectionTile(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    val palette = LocalAlvike.current
    Row(
        modifier.clip(RoundedCornerShape(14.dp)).background(palette.surface).pressable(onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = palette.gold)
        Spacer(Modifier.width(8.dp))
        Text(label, color = palette.text, style = MaterialTheme.typography.labelLarge, maxLines = 1)
    }
}
