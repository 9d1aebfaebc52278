package com.ixverix.alvike.ui.screens.admin

import com.ixverix.alvike.ui.viewmodel.SettingsEditorViewModel

/** Forwards a text value callback to the editor's cities setter. */
internal class AdminBusinessCitiesSetter(
    private val vm: SettingsEditorViewModel
) : (String) -> Unit {
    /**
     * Lets the cities setter be passed wherever a (String) -> Unit is expected.
     */
    override fun invoke(value: String) = vm.setCities(value)
}
