/*
 * Maps an index to contentType of items[i]; out-of-range indices throw.
 */
package com.ixverix.alvike.ui.screens

private fun <T> ItemContentTypeLookup(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? = { i -> contentType(items[i]) }
