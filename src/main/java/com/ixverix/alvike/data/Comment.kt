/*
 * Holds one serializable comment record, with each field defaulting to empty or zero.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/**
 * The defaults let decoding succeed when the input omits any field.
 */
@Serializable
data class Comment(
    val id: String = "",
    val postId: String = "",
    val name: String = "",
    val text: String = "",
    val rating: Int = 0,
    val createdAt: Long = 0,
)
