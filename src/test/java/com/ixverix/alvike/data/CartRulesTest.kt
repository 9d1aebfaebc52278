/*
 * Checks summarizeCart on its own, with no server. It covers unit prices with the customization
 * fee, trimmed customization text, the 20 000 floor on the minimum order, the separation of
 * unsellable items and what the reserve plan charges now. The catalog and settings match
 * BackendRulesTest.
 */
package com.ixverix.alvike.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The cart rules that checkout rests on, through summarizeCart as the screens call it. */
class CartRulesTest {

    private val mug = Product(id = "mug", name = "Taza", price = 8000, customizable = true)
    private val shirt = Product(id = "shirt", name = "Camiseta", price = 12000)
    private val settings = StoreSettings(customizationFee = 2000, minOrder = 15000, minReserve = 30000, reservePercent = 40, deliveryFee = 1000)

    @Test
    fun customizationFeeOnlyForCustomizableProductsWithText() {
        val cart = listOf(
            CartItem("mug", qty = 2, wantsCustomization = true, customization = "  Ana  "),
            CartItem("shirt", qty = 1, wantsCustomization = true, customization = "Luis"),
        )
        val summary = summarizeCart(cart, listOf(mug, shirt), settings)
        // The mug is 8 000 + 2 000 for its text, while the shirt stays at 12 000 because it isn't
        // customizable. The subtotal is 2 × 10 000 + 12 000 = 32 000, and the total adds 1 000 for
        // delivery.
        assertEquals(listOf(10000, 12000), summary.lines.map { it.unitPrice })
        assertEquals("Ana", summary.lines[0].customizationText)
        assertEquals(32000, summary.subtotal)
        assertEquals(33000, summary.total)

        // Customization asked for with blank text adds no fee and marks the line as still needing
        // a design.
        val blank = summarizeCart(listOf(CartItem("mug", wantsCustomization = true, customization = "   ")), listOf(mug), settings)
        assertEquals(8000, blank.lines.single().unitPrice)
        assertTrue(blank.lines.single().needsDesign)
    }

    @Test
    fun minimumNeverBelowTwentyThousandAndUnsellableItemsKeptApart() {
        val sold = Product(id = "gone", price = 50000, soldOut = true)
        // Only the shirt counts toward the subtotal. The sold-out and unknown ids go to
        // unavailable in cart order, and 20 000 − 12 000 leaves 8 000 missing.
        val summary = summarizeCart(listOf(CartItem("shirt"), CartItem("gone"), CartItem("unknown")), listOf(shirt, sold), settings)
        assertEquals(20000, summary.minOrder)
        assertEquals(12000, summary.subtotal)
        assertFalse(summary.meetsMinimum)
        assertEquals(8000, summary.missingForMinimum)
        assertEquals(listOf("gone", "unknown"), summary.unavailable.map { it.productId })
    }

    @Test
    fun reserveChargesThePercentRoundedUpOnlyAboveTheReserveMinimum() {
        val small = summarizeCart(listOf(CartItem("shirt", qty = 2)), listOf(shirt), settings)
        // 2 × 12 000 is under the 30 000 reserve minimum, so choosing a reserve charges the whole
        // total.
        assertFalse(small.canReserve)
        assertEquals(small.total, small.payNow("reserva"))

        // The mug line carries text but is counted at 8 000, without the fee.
        val big = summarizeCart(listOf(CartItem("shirt", qty = 3), CartItem("mug", customization = "x")), listOf(shirt, mug), settings)
        assertTrue(big.canReserve)
        // (36000 + 8000 + 1000) * 40% = 18000
        assertEquals(18000, big.payNow("reserva"))
        assertEquals(45000, big.payNow("completo"))

        // At 100 percent the reserve charge equals the total.
        val full = summarizeCart(listOf(CartItem("shirt", qty = 3)), listOf(shirt), settings.copy(reservePercent = 100))
        assertEquals(full.total, full.payNow("reserva"))
    }
}
