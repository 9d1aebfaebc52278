package com.ixverix.alvike.ui.screens.admin

import kotlin.jvm.functions.Function1

class AdminOrderContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Same lookup as the key; a null content type is passed through.
        return this.contentType.invoke(this.items[index])
    }
}
