package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.ProductCard
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Render one product inside a grid as a [ProductCard], wiring its favorite state,
 * the favorite toggle and navigation to the product page.
 */
internal class GridProductItem(
    private val items: List<Product>,
    private val vm: AppViewModel,
    private val nav: NavHostController,
    private val favoritesDelegate: State<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Reading the state here makes this item recompose whenever the favorites set changes.
        val favs = favoritesDelegate.value
        // Both callbacks capture this item's id, so each card acts only on its own product.
        ProductCard(
            product = item,
            isFavorite = item.id in favs,
            onFavorite = { vm.toggleFavorite(item.id) },
            onClick = { nav.navigate(Routes.product(item.id)) },
        )
    }
}
