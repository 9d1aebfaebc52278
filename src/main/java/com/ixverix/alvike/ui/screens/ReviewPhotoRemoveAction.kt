/*
 * Removes the bound Uri from the photo state list when invoked. If the list holds duplicates, only
 * the first equal entry goes.
 */
package com.ixverix.alvike.ui.screens

import android.net.Uri

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ReviewPhotoRemoveAction(
  private val photos: SnapshotStateList<Uri>,
  private val uri: Uri,
) : () -> Unit {
  override fun invoke() {
    photos.remove(uri)
  }
}
