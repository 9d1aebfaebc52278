/*
 * Renders a card showing how close the cart subtotal is to the minimum order and, when
 * reservations are enabled, to the minimum for paying only a reserve percentage.
 * MinimumProgressCard reads a CartSummary and turns each goal into texts and a progress ratio. It
 * hands these to GoalRow, which clamps and animates the ratio into a filled bar. The reserve goal
 * gets its own bar only when its threshold exceeds the order minimum; otherwise a single line of
 * muted text takes its place.
 */
package com.ixverix.alvike.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.ixverix.alvike.data.CartSummary
import com.ixverix.alvike.ui.theme.LocalAlvike

/** Goal-based incentive: minimum order & minimum reserve, with live progress. */
@Composable
fun MinimumProgressCard(summary: CartSummary, modifier: Modifier = Modifier) {
    SurfaceCard(modifier) {
        // Progress is subtotal over minimum, with the divisor kept at 1 or more so a zero minimum
        // cannot divide by zero; e.g. 7500 of 10000 gives 0.75, and a ratio above 1 is clamped
        // later in GoalRow.
        GoalRow(
            icon = Icons.Filled.ShoppingBag,
            done = summary.meetsMinimum,
            doneText = "Pedido mínimo alcanzado",
            pendingText = "Añade ${fcfa(summary.missingForMinimum)} más para poder pedir",
            caption = "Pedido mínimo: ${fcfa(summary.minOrder)}",
            progress = summary.subtotal / summary.minOrder.coerceAtLeast(1).toFloat(),
        )
        // If minReserve is at or below minOrder, reaching the order minimum already passes the
        // reserve threshold, so a second bar would add no separate milestone.
        if (summary.reservationsEnabled && summary.minReserve > summary.minOrder) {
            Spacer(Modifier.height(14.dp))
            GoalRow(
                icon = Icons.Filled.Savings,
                done = summary.canReserve,
                doneText = "Ya puedes pagar solo el ${summary.reservePercent}%",
                pendingText = "Añade ${fcfa(summary.missingForReserve)} para pagar solo el ${summary.reservePercent}%",
                caption = "Reserva desde ${fcfa(summary.minReserve)}",
                progress = summary.subtotal / summary.minReserve.coerceAtLeast(1).toFloat(),
            )
        } else if (summary.reservationsEnabled) {
            // This branch needs no bar because the first row already tracks the threshold that
            // matters; only the wording changes with canReserve.
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (summary.canReserve)
                    "Puedes pagar solo el ${summary.reservePercent}% ahora y el resto al recibir."
                else
                    "Al llegar al mínimo podrás pagar solo el ${summary.reservePercent}% ahora.",
                color = LocalAlvike.current.muted, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * One goal line: an icon, a status text and a caption above a rounded progress bar. The icon
 * becomes a check and the lock disappears once done is true.
 */
@Composable
private fun GoalRow(
    icon: ImageVector,
    done: Boolean,
    doneText: String,
    pendingText: String,
    caption: String,
    progress: Float,
) {
    val palette = LocalAlvike.current
    // The target is clamped to 0..1 so an overfull cart shows a full bar rather than overflowing,
    // and the spring eases the bar between values as the subtotal changes.
    val animated by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 120f),
        label = "goal",
    )
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (done) Icons.Filled.CheckCircle else icon,
                contentDescription = null, modifier = Modifier.size(22.dp), tint = palette.gold,
            )
            Spacer(Modifier.width(10.dp))
            // Weight makes the text column take the width left over, which pushes the optional
            // lock icon to the row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = if (done) doneText else pendingText,
                    color = palette.text, style = MaterialTheme.typography.titleSmall,
                )
                Text(caption, color = palette.muted, style = MaterialTheme.typography.labelSmall)
            }
            if (!done) Icon(Icons.Filled.Lock, null, Modifier.size(16.dp), tint = palette.muted)
        }
        Spacer(Modifier.height(8.dp))
        // The outer box is the full-width track; the inner box fills the animated fraction of its
        // width, so 0.75 covers three quarters of the track.
        Box(
            Modifier
                .fillMaxWidth().height(8.dp)
                .clip(RoundedCornerShape(50)).background(palette.surfaceHigh),
        ) {
            Box(
                Modifier
                    .fillMaxHeight().fillMaxWidth(animated)
                    .clip(RoundedCornerShape(50))
                    .background(Brush.horizontalGradient(listOf(palette.gold.copy(alpha = 0.7f), palette.gold))),
            )
        }
    }
}
