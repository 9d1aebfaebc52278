/*
 * Holds the order status strings as constants, lists them together, and maps each to a Spanish
 * display label.
 */
package com.ixverix.alvike.data

/** Estados del pedido */
object OrderStatus {
    const val PENDIENTE = "pendiente"
    const val RESERVADO = "reservado"
    const val PAGADO = "pagado"
    const val ENVIADO = "enviado"
    const val ENTREGADO = "entregado"
    const val CANCELADO = "cancelado"

    /**
     * Holds the six values in declaration order.
     */
    val all = listOf(PENDIENTE, RESERVADO, PAGADO, ENVIADO, ENTREGADO, CANCELADO)

    /**
     * Unrecognized values come back unchanged, so label("devuelto") yields "devuelto".
     */
    fun label(status: String): String = when (status) {
        PENDIENTE -> "Pendiente de pago"
        RESERVADO -> "Reservado"
        PAGADO -> "Pagado"
        ENVIADO -> "En camino"
        ENTREGADO -> "Entregado"
        CANCELADO -> "Cancelado"
        else -> status
    }
}
