/*
 * Renders the product at a lazy-list index as a SuggestionTile whose tap opens that product's
 * route and whose add action calls AppViewModel.addToCart with its id.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.viewmodel.AppViewModel

class ProductItemsContent(
    val items: List<Product>,
    val navController: NavHostController,
    val vm: AppViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, since no bounds check is done.
        val s = items[index]
        SuggestionTile(
        product = s,
        onClick = {
                navController.navigate(Routes.product(s.id))
            },
        onAdd = {
                vm.addToCart(s.id)
            }
        )
    }
}
