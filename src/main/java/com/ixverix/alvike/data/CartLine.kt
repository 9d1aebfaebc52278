package com.ixverix.alvike.data

/** A cart item resolved against its product. Prices are derived here. */
data class CartLine(
    val item: CartItem,
    val product: Product,
    val customizationFee: Int,
) {
    val isCustomSection: Boolean get() = product.section == "personalizado"

    val customizationText: String
        get() = if (isCustomSection || item.wantsCustomization) item.customization.trim() else ""

    /**
     * No fee unless trimmed text exists and the product is customizable.
     */
    val fee: Int get() = if (customizationText.isNotEmpty() && product.customizable) customizationFee else 0
    val unitPrice: Int get() = product.price + fee
    /**
     * E.g. price 50, fee 10, qty 2 gives 120.
     */
    val lineTotal: Int get() = unitPrice * item.qty

    /** True when customization is requested but no design text was given. */
    val needsDesign: Boolean get() = (isCustomSection || item.wantsCustomization) && item.customization.isBlank()
}
