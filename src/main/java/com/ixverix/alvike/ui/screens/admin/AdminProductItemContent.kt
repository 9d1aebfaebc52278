/*
 * Draws the product at a given index of the admin list as an AdminProductRow. Its tap,
 * publish-toggle and delete callbacks are action objects built from the shared navigation
 * controller, coroutine scope, view model, snackbar host and toDelete state.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.viewmodel.AdminViewModel

import kotlinx.coroutines.CoroutineScope

private class AdminProductItemContent(private val items: List<Product>, private val nav: NavHostController, private val coroutineScope: CoroutineScope, private val vm: AdminViewModel, private val snackbar: SnackbarHostState, private val toDelete: MutableState<Product?>) {

    // Renders one product row of the admin list, with remembered row actions.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val product = items[index]
        // Each callback is remembered, keyed on the product and the objects it captures, so
        // recomposition reuses the same action instance.
        AdminProductRow(
            product = product,
            onClick = remember(nav, product) { NavigateToProductAction(nav, product) },
            onTogglePublish = remember(coroutineScope, vm, product) { SaveToggleAction(coroutineScope, vm, product, snackbar) },
            onDelete = remember(product) { SetToDeleteAction(product, toDelete) },
        )
    }
}
