package com.ixverix.alvike.ui.screens

/** Resolve stable content types used by Compose for recycled grid items. */
internal class GridItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Items with equal content types may reuse each other's compositions when recycled.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
