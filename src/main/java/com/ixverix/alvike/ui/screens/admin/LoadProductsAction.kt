/*
 * Wraps the view model's loadProducts call as a no-argument function value.
 */
package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.AdminViewModel

private class LoadProductsAction(private val viewModel: AdminViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.loadProducts()
    }
}
