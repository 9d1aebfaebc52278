/*
 * Serializable payload carrying a single pin string.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class PinRequest(val pin: String)
