/*
 * Draws one thumbnail of a picked review photo, using the Uri at index in items. The image is
 * cropped into a 76 dp rounded square, and a small close button sits over its top end corner.
 * Tapping the button removes that Uri from photos, the shared state list, which recomposes
 * whatever reads it.
 */
package com.ixverix.alvike.ui.screens

import android.net.Uri

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

@Composable
private fun ReviewFormPhotoItem(
  scope: LazyItemScope,
  index: Int,
  items: List<Uri>,
  photos: SnapshotStateList<Uri>,
) {
  val uri = items[index]
  Box(Modifier.size(76.dp)) {
    AsyncImage(
        model = uri,
        contentDescription = "Foto",
        modifier = Modifier.matchParentSize().clip(RoundedCornerShape(10.dp)),
        contentScale = ContentScale.Crop,
    )
    // remember(uri) keeps one ReviewPhotoRemoveAction per Uri, so onClick stays the same object
    // across recompositions and is rebuilt only when the Uri at this index changes.
    IconButton(
        onClick = remember(uri) { ReviewPhotoRemoveAction(photos, uri) },
        modifier = Modifier.align(Alignment.TopEnd).size(28.dp),
    ) {
      Icon(Icons.Rounded.Close, contentDescription = "Quitar", tint = Color.White, modifier = Modifier.size(14.dp))
    }
  }
}
