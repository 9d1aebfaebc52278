package com.ixverix.alvike.data

import kotlin.math.ceil

/** Resumen del carrito (derivado para la UI). */
data class CartSummary(
    val lines: List<CartLine>,
    val unavailable: List<CartItem>,
    val subtotal: Int,
    val deliveryFee: Int,
    val minOrder: Int,
    val minReserve: Int,
    val reservePercent: Int,
) {
    val total: Int get() = subtotal + deliveryFee
    val units: Int get() = lines.sumOf { it.item.qty }
    val isEmpty: Boolean get() = lines.isEmpty()
    val meetsMinimum: Boolean get() = subtotal >= minOrder
    /**
     * Clamped at zero: subtotal 6000 against minOrder 5000 gives 0, not -1000.
     */
    val missingForMinimum: Int get() = (minOrder - subtotal).coerceAtLeast(0)

    /** Las reservas están habilitadas cuando el porcentaje es menor a 100. */
    val reservationsEnabled: Boolean get() = reservePercent < 100
    /**
     * Compares subtotal, not total, so the delivery fee never counts toward the reserve minimum;
     * when false, payNow charges the full total.
     */
    val canReserve: Boolean get() = reservationsEnabled && subtotal >= minReserve
    val missingForReserve: Int get() = (minReserve - subtotal).coerceAtLeast(0)

    /** Monto a reservar según el porcentaje configurado (redondeado hacia arriba). */
    val reserveAmount: Int get() = ceil(total * reservePercent / 100.0).toInt()

    /** Monto a cobrar ahora según el plan de pago del cliente. */
    fun payNow(plan: String): Int =
        if (plan == "reserva" && canReserve) reserveAmount else total
}
