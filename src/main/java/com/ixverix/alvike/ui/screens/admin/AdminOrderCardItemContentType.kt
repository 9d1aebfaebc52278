/*
 * Maps an index to contentType(items[index]); an index outside the list throws.
 */
package com.ixverix.alvike.ui.screens.admin

private class AdminOrderCardItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
