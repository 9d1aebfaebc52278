package com.ixverix.alvike.data

import kotlin.ranges.coerceAtLeast

/**
 * Prices the cart against the catalog. Items whose product is unknown, sold out or
 * unpublished are kept apart from the priced lines.
 */
fun summarizeCart(
    cart: List<CartItem>,
    products: List<Product>,
    settings: StoreSettings,
): CartSummary {
    // With duplicate ids, the last product in the list wins.
    val bySlug = products.associateBy { it.id }
    val priced = mutableListOf<CartLine>()
    val orphaned = mutableListOf<CartItem>()
    for (item in cart) {
        val product = bySlug[item.productId]
        // These items add nothing to the subtotal.
        if (product == null || product.soldOut || !product.published) {
            orphaned += item
            continue
        }
        priced += CartLine(item, product, settings.customizationFee)
    }

    val subtotal = priced.sumOf { it.lineTotal }
    // The minimum never drops below 20_000: a setting of 15_000 yields 20_000.
    val minimum = settings.minOrder.coerceAtLeast(20_000)
    val reserve = maxOf(minimum, settings.minReserve)
    return CartSummary(
        lines = priced,
        unavailable = orphaned,
        subtotal = subtotal,
        deliveryFee = settings.deliveryFee,
        minOrder = minimum,
        minReserve = reserve,
        reservePercent = settings.reservePercent,
    )
}
