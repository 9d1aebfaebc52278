package com.ixverix.alvike.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/** Elemento del menú inferior. */
data class TabItem(
    val route: String,
    val label: String,
    val selected: ImageVector,
    val unselected: ImageVector,
)
