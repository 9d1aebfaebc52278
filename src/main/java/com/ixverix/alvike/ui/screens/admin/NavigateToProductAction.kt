/*
 * Works as a no-argument callback that opens the admin product route for one product, built from
 * its id and section.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.navigation.NavHostController

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.navigation.Routes

internal class NavigateToProductAction(private val nav: NavHostController, private val product: Product) : () -> Unit {

    override fun invoke() {
        nav.navigate(Routes.adminProduct(product.id, product.section))
    }
}
