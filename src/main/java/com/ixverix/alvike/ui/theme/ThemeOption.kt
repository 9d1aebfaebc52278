package com.ixverix.alvike.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Holds only base surfaces, text colors and isLight, with no gold colors, outline or font.
 */
data class ThemeOption(
    val key: String,
    val label: String,
    val canvas: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val text: Color,
    val muted: Color,
    val isLight: Boolean
)
