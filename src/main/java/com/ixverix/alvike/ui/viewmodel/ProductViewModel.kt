/*
 * Shows a product's detail and reviews, first from the repository's cached product list and then
 * from a network fetch started on creation. load can be called again to retry, and removeReview
 * edits only the list held here.
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.data.safeCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads and holds a product detail and its reviews. */
class ProductViewModel(
    private val repo: AlvikeRepository,
    private val productId: String,
) : ViewModel() {

    /**
     * product stays null until the first load succeeds if the id is not in the cache.
     */
    private val _state = MutableStateFlow(
        ProductDetailState(product = repo.products.value.firstOrNull { it.id == productId })
    )
    val state = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // Sends the locally stored admin pin with the request; on failure the earlier product
            // and reviews are kept and only the error is set.
            safeCall { repo.api.product(productId, repo.local.adminPin) }
                .onSuccess { r -> _state.update { it.copy(isLoading = false, product = r.product, reviews = r.reviews) } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, error = e.friendlyMessage()) } }
        }
    }

    /** Drops a review from the loaded list. */
    fun removeReview(id: String) {
        // A later successful load replaces this list with the server's reviews.
        _state.update { it.copy(reviews = it.reviews.filterNot { r -> r.id == id }) }
    }
}
