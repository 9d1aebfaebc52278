/*
 * Spanish-locale text helpers for amounts with dot thousand separators and an FCFA suffix,
 * epoch-millis dates, one-decimal ratings, initials and digit extraction.
 */
package com.ixverix.alvike.ui.components

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ─────────────────────────── Formateo (español) ───────────────────────────
private val spanish = Locale.Builder().setLanguage("es").setRegion("ES").build()

fun fcfa(amount: Int): String = groupThousands(amount) + " FCFA"

fun groupThousands(amount: Int): String {
    val neg = amount < 0
    // Widening to Long before abs keeps Int.MIN_VALUE from staying negative.
    val digits = kotlin.math.abs(amount.toLong()).toString()
    val sb = StringBuilder()
    digits.forEachIndexed { i, c ->
        if (i > 0 && (digits.length - i) % 3 == 0) sb.append('.')
        sb.append(c)
    }
    return if (neg) "-$sb" else sb.toString()
}

fun formatDate(millis: Long): String {
    // Zero or negative millis return an empty string.
    if (millis <= 0L) return ""
    val fmt = SimpleDateFormat("d MMM yyyy", spanish)
    return fmt.format(Date(millis))
}

fun formatDateTime(millis: Long): String {
    if (millis <= 0L) return ""
    val fmt = SimpleDateFormat("d MMM yyyy · HH:mm", spanish)
    return fmt.format(Date(millis))
}

/**
 * The Spanish locale uses a comma decimal, so 4.56 gives 4,6.
 */
fun formatRating(value: Double): String = String.format(spanish, "%.1f", value)

fun initials(name: String): String {
    val parts = name.trim().split(" ").filter { it.isNotBlank() }
    // First letters of at most two words: "ana maria lopez" gives AM, and blank names give A.
    val two = parts.take(2).joinToString("") { it.first().uppercase() }
    return two.ifBlank { "A" }
}

/** Extrae solo los dígitos de una cadena. */
fun digitsOnly(value: String): String = buildString {
    for (c in value) {
        if (c.isDigit()) append(c)
    }
}
