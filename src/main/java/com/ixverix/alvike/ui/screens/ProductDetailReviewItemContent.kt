package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ixverix.alvike.data.Review

class ProductDetailReviewItemContent(
    private val items: List<Any?>,
    private val isAdmin: Boolean,
    private val reviewToDeleteState: MutableState<Review?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Change flags for the scope and index arguments
        var dirty = changed
        // Bits 6 hold the scope's change state. When the caller sent none, ask the composer: 4
        // means changed, 2 means same.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 48 hold the index's state in the same way: 32 means changed, 16 means same.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Runs the body unless the flags mark everything unchanged. Otherwise skipToGroupEnd keeps
        // the earlier output.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Every item must be a Review, or this cast throws.
            val review = items[index] as Review
            composer.startReplaceGroup(1196372601)
            sourceInformation(composer, "CN(review)*220@11069L27,220@11030L67:ProductDetailScreen.kt#lb4d2w")
            sourceInformationMarkerStart(composer, 1701161858, "CC(remember):ProductDetailScreen.kt#9igjgp")
            // Build a new delete callback only for a different review instance. ReviewItem then
            // receives the same lambda across recompositions.
            val reviewChanged = composer.changedInstance(review)
            var remembered = composer.rememberedValue()
            if (reviewChanged || remembered == Composer.Empty) {
                remembered = DeleteReviewAction(review, reviewToDeleteState)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onDelete = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            ReviewItem(
                review = review,
                isAdmin = isAdmin,
                onDelete = onDelete,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
