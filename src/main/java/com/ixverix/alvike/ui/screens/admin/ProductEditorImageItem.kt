/*
 * Renders one 110 dp rounded tile for each image URL of a lazy list, showing the photo and a
 * remove button in its top-right corner. Every tile except the one for the draft's first image
 * also gets a cover button at the bottom left. The first image's tile has a 2 dp gold border, and
 * the others have a zero-width transparent one. Each button's click is an action object built from
 * the view model and that tile's URL.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.theme.AlvikePalette
import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel

/**
 * Content lambda for a lazy list of image URLs; the list passes each index, which must lie
 * within items.
 */
class ProductEditorImageItem(
    private val items: List<String>,
    private val palette: AlvikePalette,
    private val draftState: State<Product>,
    private val vm: ProductEditorViewModel,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val url = items[index]
        // The first image of the draft is the product's main photo
        val isMain =
            draftState.value.images
                .firstOrNull() == url
        // The clip and the border share the same 14 dp shape, so the border follows the clipped
        // corners.
        Box(
            Modifier.size(110.dp).clip(RoundedCornerShape(14.dp))
                .border(
                    if (isMain) {
                        2.dp
                    } else {
                        0.dp
                    },
                    if (isMain) {
                        palette.gold
                    } else {
                        Color
                            .Transparent
                    },
                    RoundedCornerShape(14.dp),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            NetImage(url, "Foto del producto", Modifier.matchParentSize())
            val onRemove = remember(vm, url) { RemoveImageAction(vm, url) }
            // Box children declared later are drawn over earlier ones, so this button sits on top
            // of the photo.
            IconButton(
                onRemove,
                Modifier.align(Alignment.TopEnd).size(34.dp),
            ) { removePhotoIcon() }
            // With images [a, b], tile a shows only the remove button, while tile b shows both
            // remove and cover.
            if (!isMain) {
                val onMakePrimary = remember(vm, url) { MakeCoverAction(vm, url) }
                IconButton(
                    onMakePrimary,
                    Modifier.align(Alignment.BottomStart).size(34.dp),
                ) { CoverBadge(palette)() }
            }
        }
    }
}
