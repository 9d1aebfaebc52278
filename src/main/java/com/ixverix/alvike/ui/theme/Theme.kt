/*
 * Turns three setting keys into one resolved palette and then into a Material color scheme, so
 * custom widgets and standard Material components draw from the same colors. The keys are matched
 * against the option lists below, and any key that is not found falls back to the first entry of
 * its list. AppTheme caches the palette and the scheme and provides the palette through a static
 * composition local. It then wraps the content in MaterialTheme with the fixed Lato typography and
 * the rounded shapes.
 */
package com.ixverix.alvike.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixverix.alvike.R
import com.ixverix.alvike.data.StoreSettings

// Alvike design system: burgundy canvas + gold accent by default. Colors and the
// title font come from the store settings (themeKey/accentKey/titleFont). The
// active palette is exposed via LocalAlvike and the Material scheme is derived
// from it.

@Immutable
data class AlvikePalette(
    val canvas: Color,
    val surface: Color,
    val surfaceHigh: Color,
    val outline: Color,
    val text: Color,
    val muted: Color,
    val gold: Color,        // active accent
    val oxblood: Color,     // accent tone for light backgrounds
    val onGold: Color,      // text on the gold button
    val isLight: Boolean,
    val titleFont: FontFamily,
)

/**
 * Only two Lato files are bundled. Medium therefore renders with the regular file and SemiBold
 * with the bold file, so four weights collapse into two looks.
 */
val Lato = FontFamily(
    Font(R.font.lato_regular, FontWeight.Normal),
    Font(R.font.lato_regular, FontWeight.Medium),
    Font(R.font.lato_bold, FontWeight.SemiBold),
    Font(R.font.lato_bold, FontWeight.Bold),
)

/**
 * One variable font file serves all three entries, and each entry sets its own weight axis. Normal
 * is set to axis weight 500, not the usual 400, so the lightest Cinzel weight still looks slightly
 * heavy.
 */
val Cinzel = FontFamily(
    Font(R.font.cinzel, FontWeight.SemiBold, variationSettings = FontVariation.Settings(FontVariation.weight(600))),
    Font(R.font.cinzel, FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700))),
    Font(R.font.cinzel, FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(500))),
)

/**
 * Same layout as Cinzel: a single variable file, with Normal also mapped to axis weight 500.
 */
val Playfair = FontFamily(
    Font(R.font.playfair, FontWeight.SemiBold, variationSettings = FontVariation.Settings(FontVariation.weight(600))),
    Font(R.font.playfair, FontWeight.Bold, variationSettings = FontVariation.Settings(FontVariation.weight(700))),
    Font(R.font.playfair, FontWeight.Normal, variationSettings = FontVariation.Settings(FontVariation.weight(500))),
)

/**
 * Only a Normal entry is declared, so any weight a title style asks for is matched against this
 * one file.
 */
val GreatVibes = FontFamily(
    Font(R.font.great_vibes, FontWeight.Normal),
)

// --- Selectable options -----------------------------------------------------

data class ThemeOption(
    val key: String, val displayName: String,
    val canvas: Color, val surface: Color, val surfaceHigh: Color,
    val text: Color, val muted: Color, val isLight: Boolean,
)

/**
 * Order matters: paletteFor falls back to the first entry, so burdeos is the default theme. Marfil
 * is the only entry with isLight true, and it alone switches the palette and scheme to their light
 * variants.
 */
val ThemeOptions = listOf(
    ThemeOption("burdeos", "Burdeos", Color(0xFF2A0A14), Color(0xFF3F1522), Color(0xFF52202F), Color(0xFFF7E7C0), Color(0xFFCDB3A2), false),
    ThemeOption("negro", "Negro", Color(0xFF0D0D0D), Color(0xFF1A1A1A), Color(0xFF262626), Color(0xFFF5E6B3), Color(0xFFB9AE95), false),
    ThemeOption("esmeralda", "Esmeralda", Color(0xFF0A241D), Color(0xFF12362C), Color(0xFF1B473A), Color(0xFFF3E9C8), Color(0xFFB4C3AE), false),
    ThemeOption("noche", "Azul noche", Color(0xFF0D1729), Color(0xFF16233B), Color(0xFF203050), Color(0xFFF2E6C4), Color(0xFFAEB6C8), false),
    ThemeOption("marfil", "Marfil", Color(0xFFFAF6EC), Color(0xFFFFFFFF), Color(0xFFF1E8D3), Color(0xFF33270F), Color(0xFF7A6A4A), true),
)

/**
 * onDark is the accent on dark themes. onLight serves as the accent on the light theme and as the
 * oxblood tone on dark themes.
 */
data class AccentOption(val key: String, val displayName: String, val onDark: Color, val onLight: Color)

/**
 * The first entry, oro, is the accent that paletteFor falls back to.
 */
val AccentOptions = listOf(
    AccentOption("oro", "Oro", Color(0xFFE0B84F), Color(0xFFA27A1C)),
    AccentOption("champan", "Champán", Color(0xFFEBD49E), Color(0xFF94793A)),
    AccentOption("rosa", "Oro rosa", Color(0xFFE9AB8F), Color(0xFFAE6449)),
    AccentOption("plata", "Plata", Color(0xFFD6D9DE), Color(0xFF5F6670)),
)

data class FontOption(val key: String, val displayName: String, val family: FontFamily)

/**
 * The first entry, Cinzel, is the fallback title font. The keys are what settings.titleFont must
 * match.
 */
val FontOptions = listOf(
    FontOption("cinzel", "Clásica", Cinzel),
    FontOption("playfair", "Editorial", Playfair),
    FontOption("script", "Caligrafía", GreatVibes),
)

/**
 * A pure function of the three keys, so equal keys always yield equal palettes. For example,
 * ("negro", "oro", _) gives gold E0B84F, onGold equal to the negro canvas and oxblood A27A1C.
 * ("marfil", "plata", _) gives gold 5F6670, onGold white and oxblood equal to gold.
 */
fun paletteFor(themeKey: String, accentKey: String, fontKey: String): AlvikePalette {
    // An unknown, empty or stale key does not throw; it quietly resolves to the first option. The
    // same holds for the accent and font lookups below.
    val theme = ThemeOptions.firstOrNull { it.key == themeKey } ?: ThemeOptions.first()
    val accent = AccentOptions.firstOrNull { it.key == accentKey } ?: AccentOptions.first()
    val font = FontOptions.firstOrNull { it.key == fontKey } ?: FontOptions.first()
    // The accent variant is chosen by the theme's lightness, so the same accent key shows a
    // different color on marfil than on the dark themes.
    val gold = if (theme.isLight) accent.onLight else accent.onDark
    // Text on the accent is white on the light theme. On dark themes it reuses the canvas color,
    // so button labels match the background.
    val onGold = if (theme.isLight) Color.White else theme.canvas
    return AlvikePalette(
        canvas = theme.canvas,
        surface = theme.surface,
        surfaceHigh = theme.surfaceHigh,
        outline = Color(if (theme.isLight) 0x33000000 else 0x26FFFFFF),
        text = theme.text,
        muted = theme.muted,
        gold = gold,
        oxblood = if (theme.isLight) gold else accent.onLight,
        onGold = onGold,
        isLight = theme.isLight,
        titleFont = font.family,
    )
}

/**
 * Used as-is by any reader outside AppTheme. Because it is static, providing a new palette
 * recomposes the whole provided subtree, not just the readers.
 */
val LocalAlvike = staticCompositionLocalOf { paletteFor("burdeos", "oro", "cinzel") }

/**
 * Handed directly to MaterialTheme. Components that use the small through extra-large slots pick
 * up these corner radii.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(22.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

// Every Material text style uses the bundled Lato family.
private fun latoStyle(style: TextStyle): TextStyle = style.copy(fontFamily = Lato)

/**
 * Starts from the stock Material typography, so sizes and line heights stay default. Headline,
 * title and the two larger label styles are forced to Bold, which maps to lato_bold. headlineSmall
 * is also resized to 24sp.
 */
private fun typography(): Typography {
    val d = Typography()
    return Typography(
        displayLarge = latoStyle(d.displayLarge),
        displayMedium = latoStyle(d.displayMedium),
        displaySmall = latoStyle(d.displaySmall),
        headlineLarge = latoStyle(d.headlineLarge).copy(fontWeight = FontWeight.Bold),
        headlineMedium = latoStyle(d.headlineMedium).copy(fontWeight = FontWeight.Bold),
        headlineSmall = latoStyle(d.headlineSmall).copy(fontWeight = FontWeight.Bold, fontSize = 24.sp),
        titleLarge = latoStyle(d.titleLarge).copy(fontWeight = FontWeight.Bold),
        titleMedium = latoStyle(d.titleMedium).copy(fontWeight = FontWeight.Bold),
        titleSmall = latoStyle(d.titleSmall).copy(fontWeight = FontWeight.Bold),
        bodyLarge = latoStyle(d.bodyLarge),
        bodyMedium = latoStyle(d.bodyMedium),
        bodySmall = latoStyle(d.bodySmall),
        labelLarge = latoStyle(d.labelLarge).copy(fontWeight = FontWeight.Bold),
        labelMedium = latoStyle(d.labelMedium).copy(fontWeight = FontWeight.Bold),
        labelSmall = latoStyle(d.labelSmall),
    )
}

@Composable
fun AppTheme(settings: StoreSettings, content: @Composable () -> Unit) {
    // Keyed only on the three settings that paletteFor reads, so changes to other StoreSettings
    // fields keep the cached palette.
    val palette = remember(settings.themeKey, settings.accentKey, settings.titleFont) {
        paletteFor(settings.themeKey, settings.accentKey, settings.titleFont)
    }

    // The palette is a data class, so remember compares it structurally. The scheme is rebuilt
    // only when a palette value actually changes.
    val scheme = remember(palette) {
        // Both branches put the canvas in background and surface and push the surface tones into
        // the container slots. The light branch sets no onError, so the light-scheme default
        // applies there.
        if (palette.isLight) {
            lightColorScheme(
                primary = palette.gold,
                onPrimary = palette.onGold,
                primaryContainer = palette.surfaceHigh,
                onPrimaryContainer = palette.text,
                secondary = palette.gold,
                onSecondary = palette.onGold,
                secondaryContainer = palette.gold.copy(alpha = 0.18f),
                onSecondaryContainer = palette.text,
                background = palette.canvas,
                onBackground = palette.text,
                surface = palette.canvas,
                onSurface = palette.text,
                surfaceVariant = palette.surfaceHigh,
                onSurfaceVariant = palette.muted,
                error = Color(0xFFB3261E),
                outline = palette.muted.copy(alpha = 0.6f),
                outlineVariant = palette.outline,
                surfaceContainer = palette.surface,
                surfaceContainerHigh = palette.surfaceHigh,
                surfaceContainerHighest = palette.surfaceHigh,
                surfaceContainerLow = palette.surface,
                surfaceContainerLowest = palette.canvas,
            )
        } else {
            // The secondary container uses a slightly stronger accent alpha here (0.22 versus
            // 0.18), and error colors are set explicitly.
            darkColorScheme(
                primary = palette.gold,
                onPrimary = palette.onGold,
                primaryContainer = palette.surfaceHigh,
                onPrimaryContainer = palette.text,
                secondary = palette.gold,
                onSecondary = palette.onGold,
                secondaryContainer = palette.gold.copy(alpha = 0.22f),
                onSecondaryContainer = palette.text,
                background = palette.canvas,
                onBackground = palette.text,
                surface = palette.canvas,
                onSurface = palette.text,
                surfaceVariant = palette.surfaceHigh,
                onSurfaceVariant = palette.muted,
                error = Color(0xFFFFB4AB),
                onError = Color(0xFF690005),
                outline = palette.muted.copy(alpha = 0.55f),
                outlineVariant = palette.outline,
                surfaceContainer = palette.surface,
                surfaceContainerHigh = palette.surfaceHigh,
                surfaceContainerHighest = palette.surfaceHigh,
                surfaceContainerLow = palette.surface,
                surfaceContainerLowest = palette.canvas,
            )
        }
    }

    // Providing the palette outside MaterialTheme lets code anywhere in the content read the raw
    // palette fields, such as oxblood or titleFont, which have no Material slot.
    CompositionLocalProvider(LocalAlvike provides palette) {
        // Built once and kept for the life of this composition, since the typography does not
        // depend on the settings; only the color scheme follows them.
        val typography = remember { typography() }
        MaterialTheme(colorScheme = scheme, typography = typography, shapes = AppShapes, content = content)
    }
}
