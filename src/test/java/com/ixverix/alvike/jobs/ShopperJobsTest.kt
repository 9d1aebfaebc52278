/*
 * Runs the shopper's journeys from the app's first screen. Each one checks the screen, the local
 * store held by the application's repository, and the backend read through call. prepare runs as
 * one call block: it adds a banner photo to the settings and gives the figure two photos, a video,
 * and a review from an order placed by another device. Helpers cover category chips, taps by
 * description that wait for the node, the search field, the single vertical scroller with its
 * pull-to-refresh, and a recursive look-up of the VideoView in the view tree.
 */
package com.ixverix.alvike.jobs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.AlvikeApi
import com.ixverix.alvike.data.AlvikeRepository
import com.ixverix.alvike.data.CartItem
import com.ixverix.alvike.data.LocalStore
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.ReviewRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The shopper's jobs 1-7, each with one harmless mistake the app answers. */
class ShopperJobsTest : AppJobTest() {

    /**
     * Read on each use from the test's application context, whose repository and local store the
     * checks inspect.
     */
    private val app get() = ApplicationProvider.getApplicationContext<AlvikeApplication>()

    /** A banner with its photo; the figure gets two photos, a video and a review from another device's order. */
    override fun prepare() = call {
        adminSetup(PIN)
        // The upload's url passes through absolute before it goes into the settings and the
        // product.
        val photo = absolute(uploadMedia(byteArrayOf(1, 2, 3), "image/png", PIN).url)
        val video = absolute(uploadMedia(byteArrayOf(4, 5, 6), "video/mp4", PIN).url)
        saveSettings(PIN, bootstrap().settings.copy(bannerUrl = photo, bannerTitle = "Rebajas de julio"))
        // "$photo?2" points at the same file under a second, distinct URL, so the figure has two
        // photos.
        saveProduct(PIN, product("seed-figura", PIN).product.copy(images = listOf(photo, "$photo?2"), videoUrl = video))
        // Placed from otro-movil, not this device, so it never shows among this shopper's orders.
        val order = createOrder(orderOf("seed-figura", "otro-movil"))
        createReview(ReviewRequest(order.id, "seed-figura", "otro-movil", 4, "Muy bien pintada", "Eva", emptyList()))
        // prepare's body is this call, so the block ends on Unit instead of the review's result.
        Unit
    }

    @Test
    fun homeWithBannerAndRowsRefreshesAndKeepsTheCatalogForTheNextStart() {
        shows("Rebajas de julio")
        compose.onNodeWithContentDescription("Rebajas de julio").assertExists()
        shows("Destacados")
        // Scrolls down to the Novedades row, then back to the top so a later swipe down reaches
        // the refresh.
        scroller().performScrollToNode(hasText("Novedades"))
        scroller().performScrollToIndex(0)

        // Saved after the app loaded, so it only appears once a pull refresh fetches the catalog
        // again.
        call { saveProduct(PIN, Product(name = "Gorra bordada", price = 12000, category = "Gorras", featured = true)) }
        pullDown()
        shows("Gorra bordada")

        // A refresh that can't reach the store says so and keeps the catalog on screen.
        val url = standIn.url
        // The address is kept before stopping, so a new repository can be pointed at it while
        // nothing answers.
        standIn.stop()
        pullDown()
        shows("No se pudo cargar la tienda")
        shows("Gorra bordada")

        // The next start, still offline, begins from the catalog the device kept.
        val next = AlvikeRepository(AlvikeApi(url), LocalStore(app, app.repository.api.json))
        // A fresh repository over the same app and JSON can only have read these from what the
        // local store kept.
        assertTrue(next.hasCatalog.value)
        assertEquals("Rebajas de julio", next.settings.value.bannerTitle)
        assertTrue(next.products.value.any { it.name == "Gorra bordada" })
    }

    @Test
    fun browseSectionsWithChipsAndSearch() {
        tap("Buscar productos")
        shows("2 productos")
        // Opening search focuses the text field straight away.
        compose.onNode(hasSetTextAction()).assertIsFocused()
        tapChip("Belleza")
        shows("Perfume floral")
        waitGone("Bolso de tela")
        tapChip("Todo")
        // The lowercase query finds Bolso de tela, so the search ignores case.
        search("bolso")
        shows("Bolso de tela")
        waitGone("Perfume floral")
        // A search that finds nothing says so.
        search("sombrero")
        shows("Prueba con otra búsqueda o categoría.")

        press("Zona Friki")
        shows("Manga tomo 1")
        tapChip("Figuras")
        shows("Figura de colección")
        waitGone("Manga tomo 1")

        press("Inicio")
        tap("Personalizados")
        shows("Taza con tu nombre")
        waitGone("Bolso de tela")
        // Personalizados is not a tab: its arrow goes back to Inicio.
        tapDesc("Volver")
        shows("Rebajas de julio")
    }

    @Test
    fun favorites() {
        press("Panel")
        tap("Mis favoritos")
        // With none saved yet, the empty list leads to the shop.
        shows("Aún no tienes favoritos")
        tap("Ver la tienda")
        shows("2 productos")
        tapDesc("Añadir a favoritos") // the newest card: Bolso de tela

        press("Panel")
        tap("Mis favoritos")
        shows("Bolso de tela")
        waitGone("Perfume floral")
        // Favorites are kept in the local store as product ids.
        assertEquals(setOf("seed-bolso"), app.repository.local.favorites)
        tapDesc("Quitar de favoritos")
        shows("Aún no tienes favoritos")
        assertTrue(app.repository.local.favorites.isEmpty())
    }

    @Test
    fun productDetailWithPhotosVideoReviewsCartAndShare() {
        press("Zona Friki")
        // A sold-out product can't go into the cart.
        tap("Manga tomo 1")
        shows("Agotado por ahora")
        // The cart button reads Agotado and is disabled.
        compose.onNodeWithText("Agotado").assertIsNotEnabled()
        tapDesc("Volver")

        tap("Figura de colección")
        // The one seeded review gives a 4,0 average.
        shows("4,0 · 1 reseñas")
        // The horizontally scrolling node that contains the figure's photos, found by its scroll
        // range and a described image inside.
        val photos = compose.onNode(
            SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange) and
                hasAnyDescendant(hasContentDescription("Figura de colección"))
        )
        photos.performTouchInput { swipeLeft() }
        photos.assert(SemanticsMatcher("swiped to the next photo") {
            // A scroll value above zero means the swipe moved past the first photo.
            it.config[SemanticsProperties.HorizontalScrollAxisRange].value() > 0f
        })
        // The video plays in a VideoView inside the window, found by walking its view tree.
        val video = videoIn(compose.activity.window.decorView)!!
        // Its URI is the uploaded video under the server's /media/ path.
        assertTrue(shadowOf(video).videoURIString.startsWith(standIn.url + "/media/"))
        scroller().performScrollToNode(hasText("Muy bien pintada"))
        shows("Eva")

        press("Añadir a la cesta")
        compose.onNodeWithContentDescription("Mi cesta (1)").assertExists()
        tapDesc("Compartir")
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent with the text.
        val shared = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Figura de colección · 25.000 FCFA en ALVIKE", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun cartQuantitiesCustomizationRemovalProgressAndSuggestions() {
        press("Tienda")
        tap("Bolso de tela")
        press("Añadir a la cesta")
        tapDesc("Mi cesta (1)")
        // With only the bag in the cart, both the minimum order and the 50% threshold are still
        // out of reach.
        shows("Añade 5.000 FCFA más para poder pedir")
        shows("Añade 15.000 FCFA para pagar solo el 50%")

        // The cup is offered as a suggestion below the cart, hence the scroll.
        tapDesc("Añadir Taza con tu nombre", scroll = true)
        // A custom product added without its design asks for one.
        shows("Describe tu diseño para poder pedir")
        type("Tu diseño (texto, nombre, colores…)", "Ana en dorado")
        shows("10.000 FCFA · con personalización")
        // The first Más raises the bag to two, which lifts the cart past both thresholds.
        compose.onAllNodesWithContentDescription("Más")[0].performScrollTo().performClick()
        shows("Pedido mínimo alcanzado")
        shows("Ya puedes pagar solo el 50%")
        shows("41.000 FCFA")

        tapDesc("Quitar Taza con tu nombre", scroll = true)
        // Removing the cup lowers the total by its 10.000 FCFA.
        shows("31.000 FCFA")
        // The local cart keeps the bag at quantity 2 and no cup.
        assertEquals(listOf(CartItem("seed-bolso", 2)), app.repository.local.cart)
    }

    @Test
    fun checkoutWithPlanMethodAndContactPlacesTheOrder() {
        press("Zona Friki")
        tap("Figura de colección")
        press("Añadir a la cesta")
        press("Añadir a la cesta")
        tapDesc("Mi cesta (2)")
        press("Ir a pagar")

        tap("Pagar el total")
        // Two figures under the full plan; the 50% plan below asks half of it, 25.500 of 51.000.
        shows("Confirmar pedido · 51.000 FCFA")
        tap("Pagar solo el 50%")
        tap("Transferencia bancaria")
        // Confirming before giving a name is refused on the spot.
        press("Confirmar reserva · 25.500 FCFA")
        shows("Escribe tu nombre")
        type("Nombre completo", "Ana Obiang")
        type("Teléfono", "+240 222 333 444")
        tap("Ciudad (Guinea Ecuatorial)")
        tap("Bata")
        press("Confirmar reserva · 25.500 FCFA")
        shows("Pendiente de pago")

        // Orders are looked up by this device's id, and this device placed only one.
        val order = call { myOrders(app.repository.local.deviceId) }.single()
        shows(order.code)
        // Pagar solo el 50% is stored as plan reserva, and the bank transfer as method banco.
        assertEquals(listOf("reserva", "banco", "Ana Obiang", "Bata"), listOf(order.plan, order.method, order.customerName, order.city))
        assertEquals(listOf(51000, 25500, 2), listOf(order.total, order.payNow, order.qty))
        // Placing the order empties the cart.
        assertTrue(app.repository.cart.value.isEmpty())
    }

    @Test
    fun myOrders() {
        press("Pedidos")
        // Another device's order is not this shopper's: the list starts empty.
        shows("Aún no tienes pedidos")
        // Placed with this device's id, so after a refresh it belongs to this shopper.
        val order = call { createOrder(orderOf("seed-perfume", app.repository.local.deviceId)) }
        pullDown()
        shows("${order.code} · ", substring = true)
        shows("Perfume floral")
        shows("Falta 23.000 FCFA")
        tap("Perfume floral")
        shows(order.code)
        shows("Pendiente de pago")
    }

    /**
     * One unit, plan completo, method movil in Malabo, from the given device id.
     */
    private fun orderOf(productId: String, device: String) =
        OrderRequest(listOf(OrderItemRequest(productId, 1, "")), "completo", "movil", "Eva", "222111222", "Malabo", "", "", device)

    /** Category chips, not the product cards that name the same category. */
    private fun tapChip(label: String) {
        // Chips are selectable and the product cards with the same text are not, so only the chip
        // matches.
        compose.onNode(hasText(label) and isSelectable()).performClick()
        compose.waitForIdle()
    }

    private fun tapDesc(description: String, scroll: Boolean = false) {
        // Waits up to 10 s for the description to appear, then takes the first match.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        val node = compose.onAllNodesWithContentDescription(description)[0]
        if (scroll) node.performScrollTo()
        node.performClick()
        compose.waitForIdle()
    }

    private fun search(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.waitForIdle()
    }

    /**
     * The screen's single vertically scrolling node; onNode fails if there are none or several.
     */
    private fun scroller() = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    private fun pullDown() {
        // A swipe down on the scroller triggers pull-to-refresh.
        scroller().performTouchInput { swipeDown() }
        compose.waitForIdle()
    }

    /**
     * Depth-first search: the view itself if it is a VideoView, otherwise the first match among
     * its children, or null if there is none.
     */
    private fun videoIn(view: View): VideoView? = view as? VideoView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { videoIn(group.getChildAt(it)) } }
}
