/*
 * Shows the repository's community posts and refreshes them as soon as it is created, exposing
 * loading and error flags for the screen. refresh raises the loading flag, asks the repository to
 * reload posts, then clears or sets the error from the result, while the post list itself comes
 * from the repository's flow.
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.data.friendlyMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Publicaciones de la comunidad. */
class CommunityViewModel(private val repo: AlvikeRepository) : ViewModel() {

    val posts: StateFlow<List<Post>> = repo.posts

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _isLoading.value = true
            repo.refreshPosts()
                .onSuccess { _error.value = null }
                .onFailure { _error.value = it.friendlyMessage() }
            // This runs after either branch, so a failed refresh still ends the loading state.
            _isLoading.value = false
        }
    }
}
