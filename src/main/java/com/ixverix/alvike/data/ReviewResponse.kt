/*
 * Wraps a single Review under the serialized field name review.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewResponse(
    val review: Review
)
