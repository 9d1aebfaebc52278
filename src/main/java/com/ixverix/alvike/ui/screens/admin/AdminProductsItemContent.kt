/*
 * Draws one admin section chip per list index, with a label showing how many products are in that
 * section. A chip is selected when its key matches the shared section state, and a click writes
 * the key there.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.Sections
import com.ixverix.alvike.ui.components.GoldChip

class AdminProductsItemContent(
    private val items: List<String>,
    private val sectionState: MutableState<String>,
    private val productsState: State<List<Product>>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val s = items[index]
        // Chip label shows how many products belong to this section
        val count = productsState.value.count { it.section == s }
        val label = Sections.label(s) + " (" + count + ")"
        val sel = s == sectionState.value
        // Keyed on the state and the key, so the same click lambda is reused across
        // recompositions.
        val onClick = remember(sectionState, s) { { sectionState.value = s } }
        GoldChip(label = label, selected = sel, onClick = onClick)
    }
}
