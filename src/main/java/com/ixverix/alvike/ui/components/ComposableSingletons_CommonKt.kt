package com.ixverix.alvike.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$CommonKt` {
    /**
     * Back-arrow icon content held once in this object, so every use shares the same lambda.
     */
    internal val `lambda$985510924`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Volver"
        )
    }

    // Contenido vacío para una fila (p. ej. acciones sin elementos)
    internal val `lambda$-68759287`: @Composable RowScope.() -> Unit = {}
}
