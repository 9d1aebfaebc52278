package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** One of the OrderStatus values. */
@Serializable
data class UpdateStatusRequest(val status: String)
