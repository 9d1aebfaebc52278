/*
 * Key function that maps any item, null included, to null.
 */
package com.ixverix.alvike.ui.screens.admin

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
