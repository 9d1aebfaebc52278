/*
 * Returns null as the content type for any item given.
 */
package com.ixverix.alvike.ui.screens.admin

private object AdminOrdersScreenDefaultContentType : (Any) -> Any? {
    override fun invoke(identity: Any) = null
}
