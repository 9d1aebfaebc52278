/*
 * Serializable partial order update; every field defaults to null, so callers may set only some.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderPatch(
    val status: String? = null,
    val amountPaid: Int? = null,
    val adminNote: String? = null,
)
