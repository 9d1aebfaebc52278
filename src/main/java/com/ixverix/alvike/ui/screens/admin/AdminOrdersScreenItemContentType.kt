/*
 * Resolves an index to contentType applied to the item there; indexes outside the list throw.
 */
package com.ixverix.alvike.ui.screens.admin

private class AdminOrdersScreenItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
