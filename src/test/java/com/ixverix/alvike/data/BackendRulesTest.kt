/*
 * Checks the server's order, tracking, review and admin rules by calling its endpoints through the
 * app's own AlvikeApi, against a BackendStandIn started fresh for each test. start() launches the
 * server and points the alvike.apiUrl property at it before the application is fetched; stop()
 * undoes both. The order tests call catalog() first, which creates the PIN, saves the settings and
 * adds three products. refused() runs a call that must fail, checks its status and returns its
 * message for further checks.
 */
package com.ixverix.alvike.data

import androidx.test.core.app.ApplicationProvider
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.stubs.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend rules the jobs rest on, through the app's own repository against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {

    private lateinit var standIn: BackendStandIn
    private lateinit var app: AlvikeApplication
    /**
     * These are getters, so every use reads the repository of the application fetched in start().
     */
    private val repo get() = app.repository
    private val api get() = repo.api

    /**
     * The same numbers as CartRulesTest, so the server's totals for a basket can be compared with
     * the cart's.
     */
    private val settings = StoreSettings(customizationFee = 2000, minOrder = 15000, minReserve = 30000, reservePercent = 40, deliveryFee = 1000)

    @Before
    fun start() {
        standIn = BackendStandIn().start(0)
        System.setProperty("alvike.apiUrl", standIn.url)
        app = ApplicationProvider.getApplicationContext()
    }

    @After
    fun stop() {
        standIn.stop()
        System.clearProperty("alvike.apiUrl")
    }

    /** Sets the PIN, the settings and a small catalog through the admin endpoints. */
    private suspend fun catalog() {
        api.adminSetup(PIN)
        api.saveSettings(PIN, settings)
        api.saveProduct(PIN, Product(id = "mug", name = "Taza", price = 8000, section = "personalizado", customizable = true))
        api.saveProduct(PIN, Product(id = "shirt", name = "Camiseta", price = 12000))
        api.saveProduct(PIN, Product(id = "gone", name = "Gorra", price = 30000, soldOut = true))
    }

    /**
     * Builds a delivery order. deviceId defaults to this app's device, so orders built with it
     * count as the app's own.
     */
    private fun request(vararg items: OrderItemRequest, plan: String = "completo", deviceId: String = repo.local.deviceId) =
        OrderRequest(items.toList(), plan, "movil", "Ana", "222 111", "Malabo", "Centro", "", deviceId)

    private fun refused(status: Int, block: suspend () -> Unit): String {
        // runBlocking lets the suspend block run from this plain function. A call that succeeds
        // leaves e null and fails the first assertion.
        val e = runCatching { runBlocking { block() } }.exceptionOrNull()
        assertTrue("expected ApiException, got $e", e is ApiException)
        assertEquals(status, (e as ApiException).status)
        return e.message!!
    }

    @Test
    fun orderIsPricedFromTheCatalogAndRefusedAsTheRulesSay(): Unit = runBlocking {
        catalog()
        // An order with no items is refused as a bad request.
        refused(400) { api.createOrder(request()) }
        // One sold-out product refuses the whole order with 409, even next to an available one.
        refused(409) { api.createOrder(request(OrderItemRequest("shirt", 2, ""), OrderItemRequest("gone", 1, ""))) }
        // The minimum is never below 20 000, although minOrder says 15 000.
        assertTrue(refused(400) { api.createOrder(request(OrderItemRequest("shirt", 1, ""))) }.contains("20.000"))

        // 24 000 is under minReserve, so a reserve becomes a full payment.
        val small = api.createOrder(request(OrderItemRequest("shirt", 2, ""), plan = "reserva"))
        assertEquals("completo", small.plan)
        // 25 000 is the 24 000 of goods plus the 1 000 delivery fee, all charged now.
        assertEquals(25000, small.payNow)

        // The fee only for the customizable product with text, trimmed.
        val big = api.createOrder(request(OrderItemRequest("shirt", 3, "Luis"), OrderItemRequest("mug", 1, "  Ana  "), plan = "reserva"))
        // The mug costs 8 000 plus the 2 000 customization fee. The shirt isn't customizable, so
        // its text adds nothing.
        assertEquals(listOf(12000, 10000), big.items.map { it.unitPrice })
        assertEquals(listOf(0, 2000), big.items.map { it.customizationFee })
        // The padded customization text is stored trimmed.
        assertEquals("Ana", big.items[1].customization)
        // The subtotal is 3 × 12 000 + 10 000 = 46 000, and the total adds the 1 000 delivery fee.
        assertEquals(46000, big.subtotal)
        assertEquals(47000, big.total)
        assertEquals("reserva", big.plan)
        // 47 000 × 40% = 18 800, paid now on the reserve plan.
        assertEquals(18800, big.payNow)
        assertEquals(OrderStatus.PENDIENTE, big.status)
        // productId is that of the order's first item.
        assertEquals("shirt", big.productId)
        assertTrue(big.code.matches(Regex("[A-Z0-9]{4,8}")))
        assertFalse(big.code == small.code)
        // isMine holds because request() used this app's device id.
        assertTrue(repo.isMine(big))
    }

    @Test
    fun trackingAndPaymentReferenceAnswerOnlyTheirOwner(): Unit = runBlocking {
        catalog()
        val order = api.createOrder(request(OrderItemRequest("shirt", 2, "")))
        // An unknown code and a known code with the wrong phone both answer 404.
        refused(404) { api.track("ZZZZZZ", "222 111") }
        refused(404) { api.track(order.code, "999 999") }
        assertEquals(order.id, api.track(order.code, "222 111").id)

        // Only the placing device may attach a reference. After the 403 the stored reference is
        // still empty, and the owner's padded value is stored trimmed.
        refused(403) { api.submitReference(order.id, ReferenceRequest("otro-dispositivo", "TX-1")) }
        assertEquals("", api.myOrders(repo.local.deviceId).single().paymentReference)
        assertEquals("TX-1", api.submitReference(order.id, ReferenceRequest(repo.local.deviceId, " TX-1 ")).paymentReference)
    }

    @Test
    fun reviewOnlyForAProductOfOnesOwnOrder(): Unit = runBlocking {
        catalog()
        val order = api.createOrder(request(OrderItemRequest("shirt", 2, "")))
        // Reviewing a product that isn't in the order, or reviewing from another device, is
        // refused with 403.
        refused(403) { api.createReview(ReviewRequest(order.id, "mug", repo.local.deviceId, 5, "Bien", "Ana", emptyList())) }
        refused(403) { api.createReview(ReviewRequest(order.id, "shirt", "otro-dispositivo", 5, "Bien", "Ana", emptyList())) }

        api.createReview(ReviewRequest(order.id, "shirt", repo.local.deviceId, 4, "Bien", "Ana", emptyList()))
        val shirt = api.product("shirt", null)
        // With one 4-star review the rating is exactly 4.0, and the product is listed as reviewed
        // on the order.
        assertEquals(4.0, shirt.product.rating, 0.0)
        assertEquals(1, shirt.product.reviewCount)
        assertEquals(listOf("shirt"), api.myOrders(repo.local.deviceId).single().reviewedIds)
    }

    @Test
    fun adminCallsNeedTheStoredPin(): Unit = runBlocking {
        // Before setup no PIN is stored: status is false, admin calls get 401 and login fails.
        assertFalse(api.adminStatus())
        refused(401) { api.adminProducts(PIN) }
        assertTrue(runCatching { api.adminLogin(PIN) }.isFailure)

        api.adminSetup(PIN)
        // Setup works only once; later attempts get 409 whatever PIN they bring.
        refused(409) { api.adminSetup("9999") }
        refused(401) { api.adminProducts("9999") }
        assertTrue(runCatching { api.adminLogin("9999") }.isFailure)
        api.adminLogin(PIN)

        // An unpublished product is seen only with a valid PIN.
        val hidden = api.saveProduct(PIN, Product(name = "Oculto", price = 1000, published = false))
        // The hidden product is left out of the public bootstrap and gets 404 with no PIN or a
        // wrong one.
        assertTrue(api.bootstrap().products.none { it.id == hidden.id })
        refused(404) { api.product(hidden.id, null) }
        refused(404) { api.product(hidden.id, "9999") }
        assertEquals("Oculto", api.product(hidden.id, PIN).product.name)

        // After the change the old PIN is refused and the new one works.
        api.adminChangePin(PIN, "5678")
        refused(401) { api.adminOrders(PIN) }
        api.adminOrders("5678")
    }

    private companion object {
        const val PIN = "1234"
    }
}
