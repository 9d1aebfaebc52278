/*
 * Keeps an editable product draft in state flows that the editor screen reads, changing it only
 * through copy-based updates. Price is kept twice: as raw field text and as the parsed Int in the
 * draft, and setPrice updates both. A separate counter tracks uploads in progress.
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.ixverix.alvike.data.Product
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the unsaved draft for the admin product editor.
 */
class ProductEditorViewModel(initial: Product) : ViewModel() {
    private val _draft = MutableStateFlow(initial)
    val draft = _draft.asStateFlow()

    val isNew = initial.id.isBlank()

    /**
     * Starts blank only for a new product priced 0, so the field shows empty instead of "0"; an
     * existing product priced 0 shows "0".
     */
    private val _priceText = MutableStateFlow(if (initial.id.isBlank() && initial.price == 0) "" else initial.price.toString())
    val priceText = _priceText.asStateFlow()

    /** Number of uploads in flight. */
    private val _uploads = MutableStateFlow(0)
    val uploads = _uploads.asStateFlow()

    fun update(transform: (Product) -> Product) = _draft.update(transform)

    fun setPrice(text: String) {
        // Keeps digits only, at most nine, so the parsed value always fits in Int; "1a2,5" becomes
        // "125", and empty text sets price 0.
        val clean = text.filter { it.isDigit() }.take(9)
        _priceText.value = clean
        _draft.update { it.copy(price = clean.toIntOrNull() ?: 0) }
    }

    /**
     * distinct drops a URL already present, and take(10) caps the list, so an eleventh new URL is
     * discarded.
     */
    fun addImage(url: String) = _draft.update { it.copy(images = (it.images + url).distinct().take(10)) }

    fun removeImage(url: String) = _draft.update { it.copy(images = it.images - url) }

    /** Moves an image to position 0, making it the cover. */
    fun makeCover(url: String) =
        _draft.update { it.copy(images = listOf(url) + (it.images - url)) }

    fun setVideo(url: String?) = _draft.update { it.copy(videoUrl = url) }

    fun uploadStarted() = _uploads.update { it + 1 }

    /**
     * Clamped at zero, so an extra finish call cannot make the counter negative.
     */
    fun uploadFinished() = _uploads.update { (it - 1).coerceAtLeast(0) }
}
