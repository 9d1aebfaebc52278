/*
 * Turns a per-item key function over strings into an index-based one; out-of-range indexes throw.
 */
package com.ixverix.alvike.ui.screens.admin

import kotlin.jvm.functions.Function1

class AdminOrderKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
