/*
 * Serializable wrapper that nests a single Order under an order key.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable data class OrderResponse(val order: Order)
