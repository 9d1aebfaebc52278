/*
 * Adapts a content-type function over string items into an index-based lookup through
 * items[index].
 */
package com.ixverix.alvike.ui.screens.admin

import kotlin.jvm.functions.Function1

class AdminOrderContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
