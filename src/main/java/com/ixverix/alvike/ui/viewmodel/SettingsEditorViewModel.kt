package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.ixverix.alvike.data.StoreSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Draft of the store settings being edited. */
class SettingsEditorViewModel(initial: StoreSettings) : ViewModel() {
    private val _draft = MutableStateFlow(initial)
    val draft: StateFlow<StoreSettings> = _draft.asStateFlow()

    // Cities shown/edited as a comma-separated line, parsed back into the list on change.
    private val _citiesText = MutableStateFlow(initial.deliveryCities.joinToString(", "))
    val citiesText: StateFlow<String> = _citiesText.asStateFlow()

    fun update(transform: (StoreSettings) -> StoreSettings) = _draft.update(transform)

    fun setCities(text: String) {
        // The raw text is kept separately, so a trailing comma the user is typing is not erased.
        _citiesText.value = text
        // "Oslo,\n Bergen, ," gives ["Oslo", "Bergen"]; blank entries are dropped.
        val cities = text.split(",", "\n").map { it.trim() }.filter { it.isNotEmpty() }
        _draft.update { it.copy(deliveryCities = cities) }
    }
}
