package com.ixverix.alvike.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * One accent choice, with separate colors for use on dark and light backgrounds.
 */
data class AccentOption(
    val key: String,
    val label: String,
    val onDark: Color,
    val onLight: Color
)
