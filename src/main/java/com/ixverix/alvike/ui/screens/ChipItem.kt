package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.ixverix.alvike.ui.components.GoldChip

/**
 * Render one category chip inside a row, marking it selected when it matches the
 * current category and selecting it on click.
 */
internal class ChipItem(
    private val items: List<String>,
    private val categoryDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading the shared state subscribes every chip, so one click recomposes the previous and
        // new selection.
        GoldChip(
            label = item,
            selected = item == categoryDelegate.value,
            onClick = { categoryDelegate.value = item },
        )
    }
}
