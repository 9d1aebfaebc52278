/*
 * Shows a snackbar after a product is added, saying whether the cart now reaches the minimum
 * order, and opens the cart route when the action is tapped.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.navigation.NavHostController

import com.ixverix.alvike.data.CartSummary
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.fcfa

suspend fun addToCartSnackbar(
    cartSummary: CartSummary,
    product: Product,
    snackbar: SnackbarHostState,
    nav: NavHostController,
) {
    val before = cartSummary.subtotal
    // Adds the product's price to the summary's subtotal; for example, a subtotal of 4000 plus a
    // price of 1500 against a minimum of 6000 gives 5500, so the message reports a shortfall of
    // 500.
    val after = before + product.price
    val msg = if (after >= cartSummary.minOrder) "Añadido a la cesta. ¡Ya llegas al pedido mínimo!"
    else "Añadido. Te faltan ${fcfa(cartSummary.minOrder - after)} para el mínimo"
    val result = snackbar.showSnackbar(
        message = msg, actionLabel = "Ver cesta",
        duration = SnackbarDuration.Short,
    )
    if (result == SnackbarResult.ActionPerformed) nav.navigate("cart")
}
