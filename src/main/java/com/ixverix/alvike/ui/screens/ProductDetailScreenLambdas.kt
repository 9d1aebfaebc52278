/*
 * Keeps the product detail screen's fixed slot lambdas as properties of one object. They are
 * created once, and the share button, the delete dialog's title and its Borrar and Cancelar
 * buttons reuse the same instances on every recomposition.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the product detail screen.
object ProductDetailScreenLambdas {
    /**
     * The content description is what screen readers announce, since this icon shows no visible
     * label.
     */
    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Share, contentDescription = "Compartir")
    }

    /**
     * The RowScope receiver fits Row-based content slots, such as a button's.
     */
    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text("Borrar")
    }

    /**
     * Row-scoped like deleteButton, for the dialog's dismiss button.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancelar")
    }

    /**
     * The title's accented characters are written as Unicode escapes.
     */
    internal val deleteReviewTitle: @Composable () -> Unit = {
        Text("\u00bfBorrar rese\u00f1a?")
    }
}
