/*
 * Sends a product review built from the form state and reports the outcome in a snackbar. The
 * photos are copied with toList, so the request gets a fixed list even if the form keeps changing.
 */
package com.ixverix.alvike.ui.screens

import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.OrderItem
import com.ixverix.alvike.ui.viewmodel.OrderViewModel

private suspend fun submitReviewAction(
  model: OrderViewModel,
  item: OrderItem,
  photos: SnapshotStateList<Uri>,
  rating: MutableState<Int>,
  text: MutableState<String>,
  name: MutableState<String>,
  snackbar: SnackbarHostState,
  isSaving: MutableState<Boolean>,
) {
  val result =
      model.submitReview(
          item.productId,
          rating.value,
          text.value,
          name.value,
          photos.toList(),
      )
  if (result.isSuccess) snackbar.showSnackbar("¡Gracias por tu valoración!")
  result.exceptionOrNull()?.let { snackbar.showSnackbar(friendlyMessage(it)) }
  // This runs only after showSnackbar returns, which suspends until the snackbar is dismissed.
  isSaving.value = false
}
