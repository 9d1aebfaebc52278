/*
 * Draws one review photo in a lazy list, passing the URL at the given index to NetImage.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.ui.components.NetImage

class ReviewItemImageContent(
    private val items: List<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val url = items[index]
        // Each photo is an 84 dp square clipped to 10 dp rounded corners, and size comes before
        // clip so the clip uses that fixed box.
        NetImage(
            url = url,
            contentDescription = "Foto de la reseña",
            modifier = Modifier
                .size(84.dp)
                .clip(
                    shape = RoundedCornerShape(10.dp)
                ),
        )
    }
}
