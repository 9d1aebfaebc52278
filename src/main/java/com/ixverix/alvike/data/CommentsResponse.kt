/*
 * Serializable wrapper for a Comment list; a missing comments key decodes to empty.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentsResponse(
    val comments: List<Comment> = emptyList(),
)
