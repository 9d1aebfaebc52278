/*
 * Renders the cart line at a lazy-list index as a CartLineCard, reading the customization fee from
 * the settings State and sending each card callback to product navigation or to AppViewModel cart
 * updates keyed by product id.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.CartLine
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.viewmodel.AppViewModel

class CartLineItemsContent(
    val items: List<CartLine>,
    val navController: NavHostController,
    val vm: AppViewModel,
    val settings: State<StoreSettings>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val line = items[index]
        // Notes are cut to their first 600 characters before storing, so a 700-character note
        // keeps 600, and removal passes a one-element id set.
        CartLineCard(line = line, customizationFee = settings.value.customizationFee, onTapProduct = { navController.navigate(Routes.product(line.product.id)) }, onQty = { n ->
                    vm.updateCartItem(line.product.id) { it.copy(qty = n) }
            }, onRemove = { vm.removeFromCart(setOf(line.product.id)) }, onToggleSelected = { v ->
                    vm.updateCartItem(line.product.id) { it.copy(wantsCustomization = v) }
            }, onUpdateNote = { t ->
                    vm.updateCartItem(line.product.id) { it.copy(customization = t.take(600)) }
            })
    }
}
