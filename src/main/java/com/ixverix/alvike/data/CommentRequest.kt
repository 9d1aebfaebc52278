/*
 * Serializable holder for a name, a text, an integer rating and a device id.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentRequest(
    val name: String,
    val text: String,
    val rating: Int,
    val deviceId: String,
)
