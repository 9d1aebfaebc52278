package com.ixverix.alvike.ui.screens

/** Resolve stable content types used by Compose when recycling composed chip items. */
internal class ChipItemContentTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Chips with equal content types may reuse each other's compositions when recycled.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
