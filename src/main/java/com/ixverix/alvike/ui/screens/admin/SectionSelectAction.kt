/*
 * Works as a callback that writes its fixed section string into the shared section state.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.runtime.MutableState

private class SectionSelectAction(private val s: String, private val section: MutableState<String>) : () -> Unit {

    override fun invoke() {
        section.value = s
    }
}
