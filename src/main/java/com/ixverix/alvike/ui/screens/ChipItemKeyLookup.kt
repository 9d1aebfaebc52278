package com.ixverix.alvike.ui.screens

/** Resolve stable keys for a chip row by applying [key] to the item at an index. */
internal class ChipItemKeyLookup(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * Index must be within items. Compose lazy lists require the resulting keys to be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
