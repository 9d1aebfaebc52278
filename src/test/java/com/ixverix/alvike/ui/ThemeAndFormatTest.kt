/*
 * Checks the palette picked from three design keys, and the helpers that format money, dates,
 * initials and ratings, by calling each pure function with fixed inputs and comparing the exact
 * results. Only the date test touches shared state: it sets the JVM default time zone to UTC and
 * puts the old zone back in finally.
 */
package com.ixverix.alvike.ui

import androidx.compose.ui.graphics.Color
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.formatDate
import com.ixverix.alvike.ui.components.formatDateTime
import com.ixverix.alvike.ui.components.formatRating
import com.ixverix.alvike.ui.components.initials
import com.ixverix.alvike.ui.theme.GreatVibes
import com.ixverix.alvike.ui.theme.paletteFor
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

/** The palette rules behind the store's design settings and the texts the screens show. */
class ThemeAndFormatTest {

    @Test
    fun unknownKeysFallBackToTheFirstOptionOfEachList() {
        // An empty or unrecognized key in any of the three places must give the same palette as
        // burdeos, oro and cinzel.
        assertEquals(paletteFor("burdeos", "oro", "cinzel"), paletteFor("", "nada", "otra"))
        // The third key decides the title font on its own: script gives GreatVibes even with other
        // color keys.
        assertEquals(GreatVibes, paletteFor("negro", "plata", "script").titleFont)
    }

    @Test
    fun lightThemesTakeTheDarkAccentToneAndWhiteButtonText() {
        // On the light marfil canvas, gold takes the dark tone, oxblood is the same color, and
        // button text is white.
        val light = paletteFor("marfil", "oro", "cinzel")
        assertEquals(Color(0xFFA27A1C), light.gold)
        assertEquals(light.gold, light.oxblood)
        assertEquals(Color.White, light.onGold)

        val dark = paletteFor("burdeos", "oro", "cinzel")
        assertEquals(Color(0xFFE0B84F), dark.gold)
        assertEquals(Color(0xFFA27A1C), dark.oxblood)
        // On a dark canvas, text on gold buttons uses the canvas color, while oxblood keeps the
        // dark tone.
        assertEquals(dark.canvas, dark.onGold)
    }

    @Test
    fun amountsInFcfaGroupThousandsWithDots() {
        // Thousands are grouped with dots, 999 has no separator, and a minus sign goes before the
        // first digit.
        assertEquals("1.234.567 FCFA", fcfa(1234567))
        assertEquals("999 FCFA", fcfa(999))
        assertEquals("-20.000 FCFA", fcfa(-20000))
    }

    @Test
    fun datesInSpanishAndNoDateForZero() {
        val zone = TimeZone.getDefault()
        // UTC makes 14:30 the expected clock text on any machine, and the finally block restores
        // the zone so later tests in the same JVM are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val millis = 1709649000000L // 2024-03-05 14:30 UTC
            assertEquals("5 mar 2024", formatDate(millis))
            assertEquals("5 mar 2024 · 14:30", formatDateTime(millis))
            // Both 0 and -1 must give an empty string instead of a date near the epoch.
            assertEquals("", formatDate(0L))
            assertEquals("", formatDateTime(-1L))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun initialsAndRatingsAsShown() {
        // Only the first two words count, each reduced to its uppercase first letter.
        assertEquals("AM", initials("ana maría lópez"))
        assertEquals("A", initials("   "))
        // The decimal separator is a comma.
        assertEquals("3,8", formatRating(3.8))
    }
}
