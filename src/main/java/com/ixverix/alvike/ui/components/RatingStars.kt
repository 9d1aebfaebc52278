/*
 * Draws five-star ratings in two forms: a read-only row that rounds a fractional rating to full,
 * half or empty stars, and a tappable picker that reports a whole-star choice. Both take their
 * gold tint from LocalAlvike. The picker keeps no state, so the caller must pass the new value
 * back in.
 */
package com.ixverix.alvike.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixverix.alvike.ui.theme.LocalAlvike

@Composable
fun RatingStars(rating: Double, modifier: Modifier = Modifier, size: Dp = 16.dp) {
    val palette = LocalAlvike.current
    Row(
        modifier = modifier.semantics { contentDescription = "${formatRating(rating)} de 5 estrellas" },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        for (i in 1..5) {
            // Full star within a quarter of the position, half star within three quarters.
            val icon = when {
                // For example, with rating 3.6, star 4 fails 3.6 >= 3.75 but passes 3.6 >= 3.25,
                // so it is a half star, and star 5 is empty.
                rating >= i - 0.25 -> Icons.Filled.Star
                rating >= i - 0.75 -> Icons.AutoMirrored.Filled.StarHalf
                else -> Icons.Filled.StarBorder
            }
            // The icons carry no description, so screen readers hear only the row's single
            // summary.
            Icon(icon, contentDescription = null, modifier = Modifier.size(size), tint = palette.gold)
        }
    }
}

@Composable
fun StarPicker(value: Int, onChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    val palette = LocalAlvike.current
    val haptic = rememberHaptic()
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        for (i in 1..5) {
            // Tapping the star that is already selected still calls onChange with the same value.
            IconButton(onClick = { haptic(); onChange(i) }) {
                // Stars are filled up to value, so a value of 0 leaves all five empty.
                Icon(
                    if (i <= value) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = "$i estrellas",
                    modifier = Modifier.size(32.dp),
                    tint = palette.gold,
                )
            }
        }
    }
}
