package com.ixverix.alvike.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Equality compares every field, so palettes that differ only in titleFont are not equal.
 */
data class AlvikePalette(
    val canvas: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val outline: Color,
    val text: Color,
    val muted: Color,
    val gold: Color,
    val goldDeep: Color,
    val onGold: Color,
    val isLight: Boolean,
    val titleFont: FontFamily
)
