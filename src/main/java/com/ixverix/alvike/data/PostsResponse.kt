/*
 * Decodes a list of posts; a missing "posts" key yields an empty list.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class PostsResponse(val posts: List<Post> = emptyList())
