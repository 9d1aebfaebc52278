/*
 * Shared Compose building blocks used across the screens: the background, top bar, empty and
 * loading states, text fields, radio and switch rows, buttons, chips, cards, badges, remote
 * images, video, the product card, and helpers that start the dialer, a chat link or the
 * clipboard. Nearly every piece reads its colours, and GoldTitle its font, from LocalAlvike, so a
 * provider higher in the tree must supply that palette before any of them compose. Fields share
 * fieldColors and a 14 dp rounded shape. The accent colour carries selection, focus and actions
 * throughout. The contact helpers start activities directly from the Context they are given.
 */
package com.ixverix.alvike.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage

import com.ixverix.alvike.data.OrderStatus
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.ui.theme.LocalAlvike

// ─────────────────────────── Fondo y toque ───────────────────────────
/** Paints the screen background: the canvas with a soft glow of the accent at the top. */
@Composable
fun Modifier.atmosphere(): Modifier {
    // Two backgrounds are stacked: first the flat canvas, then a vertical gradient from the accent
    // at 10% alpha at the top, fading to transparent at 45% of the height. The lower part shows
    // plain canvas.
    val palette = LocalAlvike.current
    return background(palette.canvas)
        .background(Brush.verticalGradient(0f to palette.gold.copy(alpha = 0.10f), 0.45f to Color.Transparent))
}

/**
 * A thin alias for clickable that uses the default indication and interaction source. Callers
 * needing other options must use clickable directly.
 */
fun Modifier.pressable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

@Composable
fun rememberHaptic(): () -> Unit {
    val haptic = LocalHapticFeedback.current
    // Keyed on the HapticFeedback instance, the returned lambda stays the same across
    // recompositions and is rebuilt only if that instance changes. Every call plays the long-press
    // pattern.
    return remember(haptic) { { haptic.performHapticFeedback(HapticFeedbackType.LongPress) } }
}

// ─────────────────────────── Barra superior ───────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DetailTopBar(
    title: String,
    onBack: () -> Unit,
    // Contenido vacío para una fila (p. ej. acciones sin elementos)
    actions: @Composable RowScope.() -> Unit = {},
) {
    val palette = LocalAlvike.current
    // The bar is transparent so the atmosphere background shows through. The title, navigation
    // icon and action icons all use the palette text colour, and a long title is cut to one line
    // with an ellipsis.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = {
            // The back-arrow content captures nothing, so every use shares the same lambda.
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Volver"
                )
            }
        },
        actions = actions,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent,
            navigationIconContentColor = palette.text,
            titleContentColor = palette.text,
            actionIconContentColor = palette.text,
        ),
    )
}

// ─────────────────────────── Estados ───────────────────────────
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val palette = LocalAlvike.current
    Column(
        modifier = modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The bubble is drawn at 64 dp instead of its 56 dp default, so its icon comes out at 32
        // dp.
        IconBubble(icon, size = 64.dp)
        Text(title, color = palette.text, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Text(message, color = palette.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // The button shows only when both the label and the action are given.
        if (actionLabel != null && onAction != null) GoldOutlineButton(actionLabel, onClick = onAction)
    }
}

@Composable
fun LoadingBlock(modifier: Modifier = Modifier) {
    // The box fills the width with 32 dp padding on every side, so its height is the spinner plus
    // 64 dp.
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = LocalAlvike.current.gold)
    }
}

// ─────────────────────────── Campos ───────────────────────────
@Composable
private fun fieldColors() = LocalAlvike.current.let { p ->
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = p.text,
        unfocusedTextColor = p.text,
        focusedContainerColor = p.surface,
        unfocusedContainerColor = p.surface,
        focusedBorderColor = p.gold,
        unfocusedBorderColor = p.outline,
        cursorColor = p.gold,
        focusedLabelColor = p.gold,
        unfocusedLabelColor = p.muted,
        focusedLeadingIconColor = p.gold,
        unfocusedLeadingIconColor = p.muted,
        focusedPlaceholderColor = p.muted,
        unfocusedPlaceholderColor = p.muted,
    )
}

@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    trailing: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
    minLines: Int = 1,
    suffix: String? = null,
    supporting: String? = null,
) {
    // Each optional string is turned into a slot only when it is non-null. A null label,
    // placeholder, suffix or helper text leaves that slot out, instead of showing an empty Text.
    // The field always fills the width on top of the caller's modifier.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null) } },
        trailingIcon = trailing,
        suffix = suffix?.let { { Text(it) } },
        supportingText = supporting?.let { { Text(it) } },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType),
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(14.dp),
        colors = fieldColors(),
    )
}

/** A read-only field that opens a menu with the options; picking one calls onChange. */
@Composable
fun ChoiceField(
    value: String,
    label: String,
    options: List<String>,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    placeholder: String? = null,
) {
    // Menu visibility lives only in this composition and is not saved, so the menu closes if the
    // composable leaves and re-enters composition.
    var open by remember { mutableStateOf(false) }
    Box(modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it) } },
            leadingIcon = leadingIcon?.let { { Icon(it, contentDescription = null) } },
            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            colors = fieldColors(),
        )
        // The read-only field would take the tap itself, so a cover on top opens the menu.
        Box(Modifier.matchParentSize().clip(RoundedCornerShape(14.dp)).clickable { open = true })
        // The menu anchors to the surrounding Box. Picking an option closes the menu before
        // reporting the choice. The shown value changes only once the caller passes the new value
        // back in. An empty options list opens an empty menu.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { open = false; onChange(option) })
            }
        }
    }
}

@Composable
fun RadioOption(
    selected: Boolean,
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalAlvike.current
    val shape = RoundedCornerShape(14.dp)
    // The modifier order matters. Clip comes before background and border so both follow the 14 dp
    // corners. Pressable sits before the inner 12 dp padding so the ripple covers the whole row.
    // Selected rows get a 12% accent fill and an accent border; other rows get a transparent fill
    // and the outline colour.
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp).clip(shape)
            .background(if (selected) palette.gold.copy(alpha = 0.12f) else Color.Transparent)
            .border(1.dp, if (selected) palette.gold else palette.outline, shape)
            .pressable(onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = palette.gold)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = palette.text, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = palette.muted, style = MaterialTheme.typography.bodySmall)
        }
        // The radio button calls the same onClick as the row, so tapping either one selects the
        // option.
        RadioButton(
            selected = selected, onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = palette.gold, unselectedColor = palette.muted),
        )
    }
}

@Composable
fun SwitchRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Only the Switch toggles the value; tapping the title or subtitle does nothing.
    val palette = LocalAlvike.current
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = palette.text, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = palette.muted, style = MaterialTheme.typography.bodySmall)
        }
        Switch(
            checked = checked, onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedThumbColor = palette.onGold, checkedTrackColor = palette.gold),
        )
    }
}

// ─────────────────────────── Botones y chips ───────────────────────────
@Composable
fun GoldButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // The button keeps a minimum height of 52 dp. Disabled colours apply both when enabled is
    // false and while loading.
    val palette = LocalAlvike.current
    // While loading the button is disabled, so a second tap cannot repeat the action.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 52.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = palette.gold,
            contentColor = palette.onGold,
            disabledContainerColor = palette.gold.copy(alpha = 0.35f),
            disabledContentColor = palette.onGold.copy(alpha = 0.7f),
        ),
    ) {
        // While loading, a 20 dp spinner replaces the label rather than sitting next to it, so the
        // button's width may change when loading toggles.
        if (loading) CircularProgressIndicator(Modifier.size(20.dp), color = palette.onGold, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

@Composable
fun GoldOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector? = null,
) {
    val palette = LocalAlvike.current
    // The border is set explicitly, so the code itself fades it to 35% alpha when disabled. The
    // content colour switches to muted at the same time.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, if (enabled) palette.gold else palette.gold.copy(alpha = 0.35f)),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = palette.gold, disabledContentColor = palette.muted),
    ) {
        // With an icon, an 18 dp glyph and a 6 dp gap come before the text. The text is then cut
        // to one line with an ellipsis.
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun GoldChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val palette = LocalAlvike.current
    // A 50 percent corner radius gives a pill shape. The border is always built with enabled =
    // true because the chip has no disabled state here. Selection switches the fill, label and
    // border to the accent colours.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        shape = RoundedCornerShape(50),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = palette.surface,
            labelColor = palette.text,
            selectedContainerColor = palette.gold,
            selectedLabelColor = palette.onGold,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true, selected = selected,
            borderColor = palette.outline, selectedBorderColor = palette.gold,
        ),
    )
}

// ─────────────────────────── Textos y tarjetas ───────────────────────────
/** A title in the store's title font (StoreSettings.titleFont) and the accent colour. */
@Composable
fun GoldTitle(text: String, modifier: Modifier = Modifier, size: TextUnit = 24.sp) {
    val palette = LocalAlvike.current
    // The font family and the colour both come from the palette, so a change of theme changes
    // every title.
    Text(text, modifier = modifier, color = palette.gold, fontFamily = palette.titleFont, fontSize = size, fontWeight = FontWeight.SemiBold)
}

@Composable
fun GoldDivider(modifier: Modifier = Modifier) {
    // The line is 1 dp of accent at 25% alpha, with 10 dp of space above and below it.
    HorizontalDivider(modifier.padding(vertical = 10.dp), thickness = 1.dp, color = LocalAlvike.current.gold.copy(alpha = 0.25f))
}

@Composable
fun SurfaceCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val palette = LocalAlvike.current
    val shape = RoundedCornerShape(18.dp)
    // The card clips, fills and borders before padding, so its content sits 16 dp inside the 18 dp
    // rounded border and cannot draw past the corners.
    Column(
        modifier = modifier.fillMaxWidth().clip(shape).background(palette.surface)
            .border(1.dp, palette.outline, shape).padding(16.dp),
        content = content,
    )
}

@Composable
fun CardTitle(text: String, subtitle: String? = null) {
    val palette = LocalAlvike.current
    Column(Modifier.padding(bottom = 10.dp)) {
        Text(text, color = palette.text, style = MaterialTheme.typography.titleMedium)
        if (subtitle != null) Text(subtitle, color = palette.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/** A label and an amount on one line; strong rows show the amount bold in the accent colour. */
@Composable
fun AmountRow(label: String, value: String, strong: Boolean = false) {
    val palette = LocalAlvike.current
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        // The label takes all remaining width, which pushes the amount to the right edge. A strong
        // row swaps the label to the text colour and the amount to the accent colour.
        Text(label, modifier = Modifier.weight(1f), color = if (strong) palette.text else palette.muted,
            style = MaterialTheme.typography.bodyMedium)
        Text(value, color = if (strong) palette.gold else palette.text,
            style = if (strong) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun TagBadge(text: String, color: Color) {
    // The pill fill is the badge colour at 15% alpha behind text in that same colour, so one
    // colour argument sets both.
    Text(
        text, color = color, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
        modifier = Modifier.background(color.copy(alpha = 0.15f), RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/** The order status as a pill with its Spanish label; cancelled orders show in the muted colour. */
@Composable
fun StatusPill(status: String) {
    val palette = LocalAlvike.current
    // Only the cancelled status is muted. Every other status string, whatever it is, uses the
    // accent colour.
    TagBadge(OrderStatus.label(status), if (status == OrderStatus.CANCELADO) palette.muted else palette.gold)
}

@Composable
fun IconBubble(icon: ImageVector, size: Dp = 56.dp) {
    val palette = LocalAlvike.current
    // The icon is half the bubble size, so 56 dp gives a 28 dp icon and 64 dp gives 32 dp.
    Box(Modifier.size(size).background(palette.gold.copy(alpha = 0.15f), CircleShape), contentAlignment = Alignment.Center) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.5f), tint = palette.gold)
    }
}

// ─────────────────────────── Imagen y vídeo ───────────────────────────
/** A remote image; a null, blank or failed url shows a plain block in the raised surface colour. */
@Composable
fun NetImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val placeholder = LocalAlvike.current.surfaceHigh
    // A null or blank url skips the image loader entirely. This Box has only the caller's
    // modifier, so it must get its size from there to be visible.
    if (url.isNullOrBlank()) {
        Box(modifier.background(placeholder))
        return
    }
    // One ColorPainter, remembered per colour, serves as both the loading placeholder and the
    // error image, so a failed load looks the same as one still in progress.
    val painter = remember(placeholder) { ColorPainter(placeholder) }
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = painter,
        error = painter,
        contentScale = contentScale,
    )
}

/** The framework's VideoView with its media controller; autoPlay starts it once it is prepared. */
@Composable
fun VideoPlayer(url: String, modifier: Modifier = Modifier, autoPlay: Boolean = false) {
    // The factory runs once per view, so url and autoPlay are read only when the VideoView is
    // created. With no update block, a later url or autoPlay value does not reach the existing
    // view. onRelease stops playback when the view leaves composition.
    AndroidView(
        factory = { ctx ->
            VideoView(ctx).apply {
                // The controller anchors to the VideoView it controls, so its play and seek bar
                // appear over the video.
                setMediaController(MediaController(ctx).also { it.setAnchorView(this) })
                // The prepared listener is set before setVideoURI, so it is in place when
                // preparation finishes. Without autoPlay, the video waits for the controller.
                setOnPreparedListener { if (autoPlay) start() }
                setVideoURI(Uri.parse(url))
            }
        },
        modifier = modifier,
        onRelease = { it.stopPlayback() },
    )
}

// ─────────────────────────── Producto ───────────────────────────
@Composable
fun ProductCard(
    product: Product,
    isFavorite: Boolean,
    onFavorite: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    showCategory: Boolean = true,
) {
    val palette = LocalAlvike.current
    val shape = RoundedCornerShape(16.dp)
    // Clip comes before background and border so both follow the 16 dp corners. Pressable is last,
    // so a tap anywhere on the card opens the product, except on the favourite button, which
    // handles its own taps.
    Column(
        modifier.clip(shape).background(palette.surface).border(1.dp, palette.outline, shape).pressable(onClick),
    ) {
        // The image area is a square as wide as the card, whatever the picture's own proportions.
        Box(Modifier.fillMaxWidth().aspectRatio(1f)) {
            // Only the first image is shown. A product with no images gets the plain placeholder
            // block from NetImage.
            NetImage(product.images.firstOrNull(), product.name, Modifier.matchParentSize())
            if (product.soldOut) {
                // The sold-out badge sits on a canvas-coloured pill so it stays readable over any
                // photo.
                Box(Modifier.align(Alignment.TopStart).padding(8.dp).background(palette.canvas, RoundedCornerShape(50))) {
                    TagBadge("Agotado", Color(0xFFE06C6C))
                }
            }
            // The favourite button is a separate clickable layered over the image, so toggling a
            // favourite does not also open the product. Its translucent circle keeps the heart
            // visible on light images.
            IconButton(
                onClick = onFavorite,
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(36.dp)
                    .background(palette.canvas.copy(alpha = 0.6f), CircleShape),
            ) {
                Icon(
                    if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = if (isFavorite) "Quitar de favoritos" else "Añadir a favoritos",
                    modifier = Modifier.size(20.dp), tint = palette.gold,
                )
            }
        }
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The category line shows only when the caller asks for it and the product has a
            // non-blank category.
            if (showCategory && product.category.isNotBlank()) {
                Text(product.category, color = palette.muted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
            }
            // The name box is a fixed 40 dp tall, so one-line and two-line names leave the price
            // at the same height across cards in a grid.
            Text(product.name, color = palette.text, style = MaterialTheme.typography.titleSmall,
                maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.height(40.dp))
            Text(fcfa(product.price), color = palette.gold, style = MaterialTheme.typography.titleSmall)
        }
    }
}

// ─────────────────────────── Contacto ───────────────────────────
fun dial(context: Context, phone: String) {
    // ACTION_DIAL opens the dialer with the number filled in and places no call. The number goes
    // into the tel URI as given.
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
}

/** Opens a chat with the number's digits (wa.me wants no "+" or spaces) and the message typed in. */
fun whatsapp(context: Context, phone: String, message: String) {
    // Uri.encode percent-escapes the message, so spaces, accents or an ampersand stay inside the
    // text parameter instead of breaking the query.
    val link = "https://wa.me/${digitsOnly(phone)}?text=${Uri.encode(message)}"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}

fun copyToClipboard(context: Context, label: String, text: String) {
    // The label is the clip's description for the system; only text is what gets pasted.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}
