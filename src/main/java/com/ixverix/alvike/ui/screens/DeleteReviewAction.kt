/*
 * Wraps a review and shared state into a no-argument callback that records that review as the one
 * to delete.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.runtime.MutableState

import com.ixverix.alvike.data.Review

internal class DeleteReviewAction(
    private val review: Review,
    private val reviewToDeleteState: MutableState<Review?>
) : () -> Unit {
    override fun invoke() {
        // Marks the review as pending deletion
        reviewToDeleteState.value = review
    }
}
