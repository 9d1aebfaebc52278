/*
 * Serializable wrapper for a list of orders; a missing orders key decodes as an empty list.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class OrdersResponse(
    val orders: List<Order> = emptyList(),
)
