/*
 * Composable shopping-bag icon button with a count badge, colored from the LocalAlvike theme
 * values; taps call the caller's onClick.
 */
package com.ixverix.alvike.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ixverix.alvike.ui.theme.LocalAlvike

// ─────────────────────────── Carrito ───────────────────────────
@Composable
fun CartButton(count: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalAlvike.current
    IconButton(onClick = onClick, modifier = modifier) {
        BadgedBox(
            badge = {
                if (count > 0) {
                    // Reached only for counts above zero, so zero or negative counts show no
                    // badge.
                    Badge(containerColor = colors.gold, contentColor = colors.onGold) {
                        // Caps the label: 150 shows 99+, while 99 shows 99.
                        Text(if (count > 99) "99+" else "$count")
                    }
                }
            }
        ) {
            // The description uses the raw count, so 150 is announced as 150 even when the badge
            // reads 99+.
            Icon(Icons.Outlined.ShoppingBag, contentDescription = "Mi cesta ($count)", tint = colors.text)
        }
    }
}
