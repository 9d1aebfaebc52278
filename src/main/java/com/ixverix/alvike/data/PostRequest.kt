/*
 * Post fields minus id, timestamp and count; none has defaults.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class PostRequest(
    val caption: String,
    val mediaUrl: String,
    val mediaType: String,
    val productId: String?
)
