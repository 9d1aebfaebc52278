/*
 * Creates a view model from a composable by wrapping the given creation lambda in a factory that
 * hands it the running AlvikeApplication.
 */
package com.ixverix.alvike.ui.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixverix.alvike.AlvikeApplication

@Composable
inline fun <reified VM : ViewModel> alvikeViewModel(
    key: String? = null,
    noinline create: (AlvikeApplication) -> VM,
): VM {
    // The cast throws if the application class is not AlvikeApplication.
    val app = LocalContext.current.applicationContext as AlvikeApplication
    // Keyed on key, so recomposition reuses the factory until the key changes.
    val factory = remember(key) {
        viewModelFactory {
            initializer { create(app) }
        }
    }
    // The factory runs only when the current owner holds no view model for this key and type.
    return viewModel(key = key, factory = factory)
}
