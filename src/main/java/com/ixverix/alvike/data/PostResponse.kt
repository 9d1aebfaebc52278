/*
 * Decodes a JSON response body whose single "post" field holds one Post.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class PostResponse(val post: Post)
