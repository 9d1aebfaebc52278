/*
 * Submits the reference text through the view model, then shows a snackbar with either a
 * confirmation or the failure's friendlyMessage text. isSaving is cleared last, only after the
 * suspending snackbar call returns.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.viewmodel.OrderViewModel

private suspend fun submitReferenceAction(
  model: OrderViewModel,
  reference: MutableState<String>,
  snackbar: SnackbarHostState,
  isSaving: MutableState<Boolean>,
) {
  val result = model.submitReference(reference.value)
  if (result.isSuccess) snackbar.showSnackbar("Referencia enviada")
  result.exceptionOrNull()?.let {
    snackbar.showSnackbar(friendlyMessage(it))
  }
  isSaving.value = false
}
