/*
 * Serializable post model; every field has a default, so absent keys decode without error.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class Post(
    val id: String = "",
    val caption: String = "",
    val mediaUrl: String = "",
    val mediaType: String = "image",
    val productId: String? = null,
    val createdAt: Long = 0,
    val commentCount: Int = 0
) {
    /**
     * Case-sensitive match on mediaType.
     */
    val isVideo: Boolean get() = mediaType == "video"
}
