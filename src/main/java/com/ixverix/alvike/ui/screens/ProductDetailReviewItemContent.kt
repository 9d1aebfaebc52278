/*
 * Renders one review row of a lazy list by index, passing the admin flag and a delete callback
 * that writes to the shared pending-deletion state.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixverix.alvike.data.Review

class ProductDetailReviewItemContent(
    private val items: List<Review>,
    private val isAdmin: Boolean,
    private val reviewToDeleteState: MutableState<Review?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val review = items[index]
        // Keyed on the review, so the callback is rebuilt only when the review at this index
        // changes.
        val onDelete = remember(review) { DeleteReviewAction(review, reviewToDeleteState) }
        ReviewItem(
            review = review,
            isAdmin = isAdmin,
            onDelete = onDelete,
        )
    }
}
