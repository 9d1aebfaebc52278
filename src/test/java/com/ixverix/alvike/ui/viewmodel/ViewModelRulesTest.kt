package com.ixverix.alvike.ui.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.StoreSettings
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
import org.robolectric.Shadows.shadowOf

/** The rules that the view models hold, through the view models as the app builds them. */
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {

    private lateinit var standIn: BackendStandIn
    private lateinit var app: AlvikeApplication
    private val repo get() = app.repository

    @Before
    fun start(): Unit = runBlocking {
        // Port 0 lets the system choose a free port, so tests never collide over a fixed one.
        standIn = BackendStandIn().start(0)
        System.setProperty("alvike.apiUrl", standIn.url)
        app = ApplicationProvider.getApplicationContext()
        repo.api.adminSetup(PIN)
        // These numbers drive the checkout test: orders under 20 000 are refused, and a reserve
        // needs at least 30 000.
        repo.api.saveSettings(PIN, StoreSettings(minOrder = 20000, minReserve = 30000, reservePercent = 50))
        repo.api.saveProduct(PIN, Product(id = "shirt", name = "Camiseta", price = 12000))
        repo.api.saveProduct(PIN, Product(id = "mug", name = "Taza", price = 9000, section = "personalizado", customizable = true))
        // The repository must know both products before addToCart runs, and getOrThrow makes a
        // failed load fail the setup.
        repo.refreshCatalog().getOrThrow()
    }

    @After
    fun stop() {
        standIn.stop()
        System.clearProperty("alvike.apiUrl")
    }

    /** Runs the main looper until [done] holds, while the HTTP calls answer on their own threads. */
    private fun waitUntil(done: () -> Boolean) {
        // Waits at most 10 seconds. Each pass runs the queued main-thread work, then sleeps 10 ms
        // so the server threads can answer.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun checkoutChecksRunInOrderAndAReserveUnderItsMinimumIsPaidInFull() {
        val vm = CheckoutViewModel(repo)
        // The view model keeps its state between calls, so each change adds to the ones before it.
        fun errorAfter(change: (CheckoutState) -> CheckoutState = { it }): String? {
            vm.update(change)
            vm.submit()
            return vm.state.value.error
        }
        assertEquals("Tu cesta está vacía", errorAfter())
        repo.addToCart("shirt")
        // One shirt is 12 000, and 20 000 − 12 000 leaves 8 000 to go; startsWith allows more text
        // after that.
        assertTrue(errorAfter()!!.startsWith("El pedido mínimo es de 20.000 FCFA. Te faltan 8.000 FCFA"))
        repo.addToCart("shirt")
        repo.addToCart("mug")
        // Two shirts and the mug come to 24 000 + 9 000 = 33 000, which passes the minimum, so the
        // next check is the customizable mug with no design text.
        assertEquals("Describe tu diseño para «Taza» en la cesta", errorAfter())
        repo.updateCartItem("mug") { it.copy(customization = "Ana") }
        // A name made only of spaces counts as missing.
        assertEquals("Escribe tu nombre", errorAfter { it.copy(name = " ") })
        assertEquals("Escribe un número de teléfono válido", errorAfter { it.copy(name = "Ana", phone = "22 11") })
        assertEquals("Elige tu ciudad de entrega", errorAfter { it.copy(phone = "222 111 333") })

        // 24 000 meets the minimum order but not the 30 000 reserve minimum.
        repo.removeFromCart(setOf("mug"))
        vm.update { it.copy(city = "Malabo", plan = "reserva") }
        vm.submit()
        waitUntil { vm.state.value.createdOrderId != null }
        val order = repo.orders.value.single()
        // The requested reserva comes back as completo, so nothing is split at 50 percent and
        // payNow equals the full total.
        assertEquals("completo", order.plan)
        assertEquals(order.total, order.payNow)
        // A successful order also empties the cart and stores the customer's name in the profile.
        assertTrue(repo.cart.value.isEmpty())
        assertEquals("Ana", repo.profile.value.name)
    }

    @Test
    fun anOrderIsReviewedOnlyOnceEveryProductInItIs(): Unit = runBlocking {
        val order = repo.api.createOrder(
            OrderRequest(
                listOf(OrderItemRequest("shirt", 2, ""), OrderItemRequest("mug", 1, "Ana")),
                "completo", "movil", "Ana", "222 111 333", "Malabo", "", "", repo.local.deviceId,
            )
        )
        // The order is added to the repository so the view model can load it by id.
        repo.upsertOrder(order)
        val vm = OrderViewModel(app, order.id)
        assertTrue(vm.submitReview("shirt", 5, "Muy bien", "Ana", emptyList()).isSuccess)
        waitUntil { vm.order.value!!.reviewedIds == listOf("shirt") }
        // After one of the two products is reviewed, the order as a whole must not count as
        // reviewed.
        assertFalse(vm.order.value!!.reviewed)
        assertTrue(vm.submitReview("mug", 4, "Bonita", "Ana", emptyList()).isSuccess)
        waitUntil { vm.order.value!!.reviewed }
        assertEquals(listOf("shirt", "mug"), vm.order.value!!.reviewedIds)
    }

    private companion object {
        const val PIN = "1234"
    }
}
