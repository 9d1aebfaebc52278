package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.ui.components.NetImage

class ReviewItemImageContent(
    private val items: List<Any?>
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
        // Runs the body unless the flags mark everything unchanged. Otherwise the earlier
        // thumbnail is kept.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Every item must be a String URL, or this cast throws.
            val url = items[index] as String
            composer.startReplaceGroup(728867314)
            sourceInformation(composer, "CN(url)*399@19149L88:ProductDetailScreen.kt#lb4d2w")
            // Each photo is an 84dp square clipped to 10dp rounded corners.
            NetImage(
                url = url,
                contentDescription = "Foto de la reseña",
                modifier = Modifier
                    .size(84.dp)
                    .clip(
                        shape = RoundedCornerShape(10.dp)
                    ),
                null,
                composer,
                48,
                8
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
