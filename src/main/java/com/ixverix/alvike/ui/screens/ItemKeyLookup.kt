/*
 * Maps an index to key of items[i]; out-of-range indices throw.
 */
package com.ixverix.alvike.ui.screens

private fun <T> ItemKeyLookup(key: (T) -> Any?, items: List<T>): (Int) -> Any? = { i -> key(items[i]) }
