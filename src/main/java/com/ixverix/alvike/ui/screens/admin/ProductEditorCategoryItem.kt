/*
 * Renders one category chip for each index of a lazy list. A chip is selected when the draft
 * product's category equals that entry, and tapping it hands the view model an action built for
 * that category.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.GoldChip
import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel

class ProductEditorCategoryItem(
    private val items: List<String>,
    private val vm: ProductEditorViewModel,
    private val draftState: State<Product>,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val category = items[index]
        val isSelected = draftState.value.category == category
        // Keyed on vm and category, so the same action object is reused across recompositions and
        // rebuilt only when either key changes.
        val onSelect = remember(vm, category) { UpdateProductAction(vm, category) }
        GoldChip(
            category,
            isSelected,
            onSelect,
        )
    }
}
