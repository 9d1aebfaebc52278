/*
 * Shows one catalog section as a filterable grid. Products flow from the view model and are
 * narrowed to the section, then to the chosen category chip and the search text; what remains
 * fills a two-column grid or an empty state. The category and the query are saved per section, so
 * they survive recreation but reset when the section changes. A focus flag held by the view model
 * is read here to put the cursor in the search field. The header's cart badge sums the line
 * quantities.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Sections
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CartButton
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldTitle
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Label of the first chip and also the sentinel the filter checks: while the category holds this
 * value, no category filter applies.
 */
private const val ALL = "Todo"

/**
 * One section of the catalog ("tienda", "otaku" or "personalizado"): a search field, the
 * section's categories as chips and its products in a two-column grid.
 */
@Composable
fun CatalogScreen(nav: NavHostController, vm: AppViewModel, section: String) {
    val palette = LocalAlvike.current
    val products by vm.products.collectAsStateWithLifecycle()
    val favorites = vm.favorites.collectAsStateWithLifecycle()
    val cart by vm.cart.collectAsStateWithLifecycle()
    val settings by vm.settings.collectAsStateWithLifecycle()
    val focusRequest by vm.searchFocusRequest.collectAsStateWithLifecycle()
    val category = rememberSaveable(section) { mutableStateOf(ALL) }
    var query by rememberSaveable(section) { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // A search started on Inicio lands here: the field takes the focus and the request is spent.
    LaunchedEffect(focusRequest) {
        if (focusRequest) {
            // The effect runs after composition has attached focusRequester to the search field
            // below, so the request has a target by the time it is made.
            focusRequester.requestFocus()
            vm.consumeSearchFocus()
        }
    }

    // Recomputed only when the product list or the section changes, not on every keystroke.
    val inSection = remember(products, section) { products.filter { it.section == section } }
    val categories = remember(inSection) {
        listOf(ALL) + inSection.map { it.category }.filter { it.isNotBlank() }.distinct()
    }
    val shown = remember(inSection, category.value, query) {
        // The query is trimmed and matched without regard to case against the name or the
        // description, so " luffy " finds a product named Figura Luffy. An empty query matches
        // everything in the chosen category.
        val q = query.trim()
        inSection.filter { p ->
            (category.value == ALL || p.category == category.value) &&
                (q.isEmpty() || p.name.contains(q, ignoreCase = true) || p.description.contains(q, ignoreCase = true))
        }
    }

    Column(Modifier.fillMaxSize().atmosphere()) {
        Row(
            Modifier.statusBarsPadding().padding(start = 20.dp, end = 8.dp, top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Personalizados opens from Inicio and the Panel, not as a tab, so it gets a way back.
            if (section == Sections.PERSONALIZADO) {
                IconButton(onClick = { nav.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = palette.text) }
            }
            Column(Modifier.weight(1f)) {
                GoldTitle(Sections.label(section), size = 28.sp)
                // The count covers the whole section, not the filtered list: a section of 12
                // products with 3 matching the search still reads 12 productos.
                Text("${inSection.size} productos", color = palette.muted, style = MaterialTheme.typography.bodySmall)
            }
            // The badge total adds the quantities, so two cart lines of 2 and 3 show 5.
            CartButton(cart.sumOf { it.qty }, onClick = { nav.navigate(Routes.CART) })
        }
        // Only the personalized section shows the customization note from the settings, and only
        // when that note isn't blank.
        if (section == Sections.PERSONALIZADO && settings.customizationInfo.isNotBlank()) {
            Text(settings.customizationInfo, color = palette.muted, style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp))
        }
        // Input is cut to 60 characters. focusRequester is attached here so the effect above can
        // move the cursor into this field.
        AppTextField(
            value = query,
            onValueChange = { query = it.take(60) },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).focusRequester(focusRequester),
            placeholder = "Buscar productos",
            leadingIcon = Icons.Filled.Search,
        )
        if (categories.size > 1) {
            val chip = ChipItem(categories, category)
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip's key is the category string itself, and the product categories are
                // made distinct above so those keys don't repeat.
                items(
                    categories.size,
                    key = ChipItemKeyLookup({ it }, categories),
                    contentType = ChipItemContentTypeLookup(ChipNullContentType, categories),
                ) { chip(this, it) }
            }
        }
        if (shown.isEmpty()) {
            EmptyState(
                icon = Icons.Outlined.SearchOff,
                title = "No hay productos",
                message = if (query.isBlank() && category.value == ALL) "Pronto habrá novedades en esta sección."
                else "Prueba con otra búsqueda o categoría.",
            )
        } else {
            // favorites is passed as the State object rather than its value, so this function
            // itself never reads the favorites set.
            val cell = GridProductItem(shown, vm, nav, favorites)
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Grid items are keyed by product id, so a cell keeps its state when filtering
                // shifts positions. Product ids must not repeat within the list.
                items(
                    shown.size,
                    key = GridItemKeyLookup({ it.id }, shown),
                    contentType = GridItemContentTypeLookup(GridNullContentType, shown),
                ) { cell(this, it) }
            }
        }
    }
}
