package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixverix.alvike.data.Review

class ProductDetailReviewItemContent(
    private val items: List<Any?>,
    private val isAdmin: Boolean,
    private val reviewToDeleteState: MutableState<Review?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every item must be a Review, or this cast throws.
        val review = items[index] as Review
        // Build a new delete callback only for a different review instance. ReviewItem then
        // receives the same lambda across recompositions.
        val onDelete = remember(review) { DeleteReviewAction(review, reviewToDeleteState) }
        ReviewItem(
            review = review,
            isAdmin = isAdmin,
            onDelete = onDelete,
        )
    }
}
