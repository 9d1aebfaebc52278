/*
 * Renders a star icon tinted with the palette's gold, as an object that fits any composable lambda
 * slot. Setting the background before the padding makes the dark circle cover the icon plus its
 * 4dp margin.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.ui.theme.AlvikePalette

// Gold star on a dark circle for the "use as cover" action.
internal class CoverBadge(private val palette: AlvikePalette) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The black circle is 55% opaque, so it darkens what lies beneath without hiding it, and
        // the gold star keeps its contrast.
        Icon(
            Icons.Filled.Star,
            contentDescription = "Usar como portada",
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.55f), CircleShape)
                .padding(4.dp),
            tint = palette.gold
        )
    }
}
