/*
 * Draws one ProductCard for the product at a lazy-list index, fixed at 170 dp wide and flagged as
 * favorite when its id is in the favorites set.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.ProductCard

class ProductRowItemContent(
    private val items: List<Product>,
    private val favorites: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onOpen: (Product) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val product = items[index]
        val isFav = product.id in favorites
        // Both lambdas are remembered per callback and product, so the card keeps the same lambda
        // across recompositions until either input changes, when a new one is built.
        val toggle = remember(onToggleFavorite, product) { { onToggleFavorite(product.id) } }
        val open = remember(onOpen, product) { { onOpen(product) } }
        ProductCard(
            product,
            isFav,
            toggle,
            open,
            Modifier.width(170.dp),
            false,
        )
    }
}
