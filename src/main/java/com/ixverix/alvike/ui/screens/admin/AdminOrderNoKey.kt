/*
 * Ignores its argument and returns null for every input.
 */
package com.ixverix.alvike.ui.screens.admin

import kotlin.jvm.functions.Function1

object AdminOrderNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
