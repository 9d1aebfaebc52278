package com.ixverix.alvike.data

/**
 * Métodos de pago soportados por la plataforma.
 */
object PayMethods {
    /**
     * The string values are case-sensitive, so "Movil" will not equal MOVIL.
     */
    const val MOVIL = "movil"
    const val BANCO = "banco"
    const val EFECTIVO = "efectivo"
}
