package com.ixverix.alvike.ui.screens

import com.ixverix.alvike.ui.viewmodel.CheckoutViewModel

/** Bind the submit action to the checkout view model. */
internal class CheckoutSubmitAction(
    private val viewModel: CheckoutViewModel,
) : () -> Unit {
    override fun invoke() {
        // Each invocation calls submit again and does nothing to block repeated calls.
        viewModel.submit()
    }
}
