package com.ixverix.alvike.ui.navigation

import android.net.Uri

/**
 * Rutas de navegación. Las rutas solo llevan un id cuando la pantalla lo requiere
 * (producto / orden / publicación).
 */
object Routes {
    const val HOME = "home"
    const val SHOP = "shop"
    const val OTAKU = "otaku"
    const val COMMUNITY = "community"
    const val PANEL = "panel"
    const val FAVORITES = "favorites"
    const val ORDERS = "orders"

    // Detalles y compra
    const val PRODUCT = "product/{id}"
    const val CART = "cart"
    const val CHECKOUT = "checkout"
    const val ORDER = "order/{id}"
    const val CUSTOM = "custom"
    const val POST = "post/{id}"

    // Panel de administración
    const val ADMIN_LOGIN = "admin/login"
    const val ADMIN_ORDERS = "admin/orders"
    const val ADMIN_PIN = "admin/pin"
    const val ADMIN_POSTS = "admin/posts"
    const val ADMIN_DESIGN = "admin/design"
    const val ADMIN_BUSINESS = "admin/business"
    const val ADMIN_PRODUCTS = "admin/products"
    /**
     * Built by adminProduct, where a null id becomes "new" and section defaults to "tienda"; the
     * section value is inserted without encoding.
     */
    const val ADMIN_PRODUCT = "admin/product/{id}?section={section}"

    // Rutas de las pestañas del menú inferior.
    val tabs = setOf(HOME, SHOP, OTAKU, ORDERS, PANEL)

    /**
     * Encoding keeps ids containing "/", "?" or spaces inside the single {id} segment these
     * patterns match.
     */
    fun product(id: String) = "product/${Uri.encode(id)}"
    fun order(id: String) = "order/${Uri.encode(id)}"
    fun post(id: String) = "post/${Uri.encode(id)}"

    // Sin id se abre el formulario de producto nuevo.
    fun adminProduct(id: String?, section: String = "tienda") =
        "admin/product/${Uri.encode(id ?: "new")}?section=$section"
}
