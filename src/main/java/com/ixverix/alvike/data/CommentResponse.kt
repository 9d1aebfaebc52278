/*
 * Serializable wrapper holding a single Comment under the comment key.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentResponse(
    val comment: Comment,
)
