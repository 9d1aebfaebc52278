package com.ixverix.alvike.ui.theme

import androidx.compose.ui.text.font.FontFamily

/**
 * Pairs a key and display label with a FontFamily; equality includes the family.
 */
data class FontOption(
    val key: String,
    val label: String,
    val family: FontFamily
)
