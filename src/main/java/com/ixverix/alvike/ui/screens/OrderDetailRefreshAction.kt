/*
 * Wraps OrderViewModel.refresh in a no-argument function object, and each invocation calls refresh
 * once.
 */
package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.OrderViewModel

private class OrderDetailRefreshAction(
  private val viewModel: OrderViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.refresh()
  }
}
