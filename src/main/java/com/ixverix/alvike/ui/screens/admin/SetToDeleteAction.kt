/*
 * When invoked, stores this product in the shared toDelete state, replacing any product already
 * held there.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.ixverix.alvike.data.Product

internal class SetToDeleteAction(private val product: Product, private val toDelete: MutableState<Product?>) : () -> Unit {

    override fun invoke() {
        toDelete.value = product
    }
}
