package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.ProductCard

class ProductRowItemContent(
    private val items: List<Product>,
    private val favorites: Set<String>,
    private val onToggleFavorite: (String) -> Unit,
    private val onOpen: (Product) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changed = changed
        // Mark which parameters changed since the last composition
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.changed(itemScope)) 0x4 else 0x2
        }
        // Bits 0x30 track index the same way: 0x20 changed, 0x10 unchanged.
        if ((changed and 0x30) == 0) {
            changed = changed or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips only when the masked bits equal 0x92 and bit 0x1 is clear. Any reported change
        // runs the body.
        if (composer.shouldExecute((changed and 0x93) != 0x92, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, changed, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            val product = items[(index)]
            composer.startReplaceGroup(1392563943)
            sourceInformation(composer,
                    "CN(product)*384@16918L32,385@16978L19,381@16781L318:HomeScreen.kt#lb4d2w")
            // Favorite state is matched by product id, not by product instance.
            val isFav = product.id in favorites
            sourceInformationMarkerStart(composer, -1479095138, "CC(remember):HomeScreen.kt#9igjgp")
            // Rebuilds the toggle lambda only when onToggleFavorite or the product instance
            // changes, so ProductCard keeps the same callback otherwise.
            val toggleChanged = composer.changed(onToggleFavorite) or composer.changedInstance(product)
            var toggle: Any? = composer.rememberedValue()
            if (toggleChanged || toggle == Composer.Empty) {
                toggle = { onToggleFavorite(product.id) }
                composer.updateRememberedValue(toggle)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -1479093231, "CC(remember):HomeScreen.kt#9igjgp")
            // Same caching for the open callback, keyed on onOpen and product.
            val openChanged = composer.changed(onOpen) or composer.changedInstance(product)
            var open: Any? = composer.rememberedValue()
            if (openChanged || open == Composer.Empty) {
                open = { onOpen(product) }
                composer.updateRememberedValue(open)
            }
            sourceInformationMarkerEnd(composer)
            // Each card in the row is fixed at 170 dp wide.
            @Suppress("UNCHECKED_CAST")
            ProductCard(
                product,
                isFav,
                toggle as () -> Unit,
                open as () -> Unit,
                Modifier.width(170.dp),
                false,
                composer,
                221184,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
