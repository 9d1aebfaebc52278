/*
 * End-to-end tests of shopper flows in MainActivity against the seeded server from AppJobTest.
 * Before the app starts, prepare() creates each test's data through the API: an order from another
 * device, two from this device with one marked delivered, the admin PIN, a store WhatsApp number
 * typed with a plus and spaces, and a community post with an uploaded photo. Each test drives the
 * screens by their labels, then checks both what they show and, through call, what the server now
 * holds. The Panel test skips prepare() so that the store has no PIN yet.
 */
package com.ixverix.alvike.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.CustomerProfile
import com.ixverix.alvike.data.Order
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderPatch
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.data.PostRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import java.net.URL

/** Shopper jobs 8 to 13: track, pay, review, contact the store, community, Panel. */
class OrderAndCommunityJobsTest : AppJobTest() {

    /** Outside the base rules, so that prepare() knows which test it prepares. */
    @get:Rule(order = -2)
    val testName = TestName()

    private val app get() = ApplicationProvider.getApplicationContext<AlvikeApplication>()
    /**
     * These are set in prepare(), and only for tests other than the Panel one.
     */
    private lateinit var other: Order
    private lateinit var mine: Order
    private lateinit var delivered: Order
    private lateinit var post: Post

    override fun prepare() {
        // The Panel job needs a store with no PIN yet.
        if (testName.methodName == "panelProfileAndWayIntoOwnerArea") return
        // The app's own device id, so mine and delivered appear among this device's orders while
        // other does not.
        val device = app.repository.local.deviceId
        other = order("seed-figura", 1, "otro-movil")
        mine = order("seed-perfume", 1, device)
        delivered = order("seed-bolso", 2, device)
        call {
            adminSetup(PIN)
            // The review test relies on this order being delivered.
            patchOrder(PIN, delivered.id, OrderPatch(status = "entregado"))
            // Typed by the owner with "+" and spaces.
            saveSettings(PIN, bootstrap().settings.copy(whatsapp = "+240 222 000 333"))
            post = createPost(PIN, PostRequest("Nueva colección", absolute(uploadMedia(PHOTO, "image/png", PIN).url), "image", null))
        }
    }

    @Test
    fun trackOrderByCodeAndPhone() {
        press("Pedidos")
        // The code is typed in lower case and still found once the phone matches.
        type("Código (ALV-XXXXXX)", other.code.lowercase())
        type("Teléfono del pedido", "+240 000 000")
        tap("Buscar pedido")
        shows("No hay ningún pedido con ese código y teléfono")
        // The phone field is found by the wrong number now in it.
        compose.onNode(hasSetTextAction() and hasText("+240 000 000")).performTextReplacement(PHONE)
        tap("Buscar pedido")
        shows("Figura de colección")
        shows(other.code)
        shows("Cómo pagar", substring = true)
        // Placed from another device: only its own device may send the payment reference.
        compose.onAllNodesWithText("¿Ya pagaste?").assertCountEquals(0)
    }

    @Test
    fun orderDetailHowToPayCopyAndSendReference() {
        press("Pedidos")
        tap("Perfume floral")
        shows("Cómo pagar", substring = true)
        // The copy button for the payment concept puts the order code on the clipboard.
        compose.onNodeWithContentDescription("Copiar Concepto").performScrollTo().performClick()
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(mine.code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        type("Referencia de pago", "   ")
        // A reference made only of spaces keeps the send button disabled.
        compose.onNodeWithText("Enviar referencia").assertIsNotEnabled()
        type("Referencia de pago", "MP-778899")
        tap("Enviar referencia")
        shows("La tienda confirmará tu pago pronto", substring = true)
        val device = app.repository.local.deviceId
        assertEquals("MP-778899", call { myOrders(device) }.single { it.id == mine.id }.paymentReference)
    }

    @Test
    fun reviewDeliveredItemsWithPhotos() {
        press("Pedidos")
        tap("Bolso de tela")
        shows("Valora: Bolso de tela")
        // The same photo picked twice is attached once.
        node("Publicar valoración").performScrollTo()
        repeat(2) {
            compose.onNodeWithContentDescription("Añadir fotos").performClick()
            // Each click opens the picker, and each answer offers the same URI.
            answerPicker("bolso.png", "image/png", PHOTO)
        }
        compose.onAllNodesWithContentDescription("Foto de valoración").assertCountEquals(1)
        compose.onNodeWithContentDescription("4 estrellas").performScrollTo().performClick()
        type("Comentario", "Muy bonito")
        tap("Publicar valoración")
        shows("¡Gracias por tus valoraciones!")
        val review = call { product("seed-bolso", null) }.reviews.single()
        assertEquals(4 to "Muy bonito", review.rating to review.text)
        // The image URL stored on the review serves exactly the picked bytes.
        assertArrayEquals(PHOTO, URL(review.images.single()).readBytes())
    }

    @Test
    fun callOrWhatsAppTheStore() {
        press("Pedidos")
        tap("Perfume floral")
        tap("Llamar")
        val dial = nextIntent()
        // Calling opens the dialer with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL to "tel:+240222000111", dial.action to dial.dataString)
        tap("WhatsApp")
        // wa.me takes the digits only.
        val chat = nextIntent().dataString!!
        assertTrue(chat, chat.startsWith("https://wa.me/240222000333?text="))
        // Once decoded, the message text contains the order code.
        assertTrue(chat, Uri.decode(chat).contains(mine.code))
    }

    @Test
    fun communityFeedPostDetailAndCommentWithStars() {
        press("Panel")
        tap("Comunidad")
        tap("Nueva colección")
        shows("Comentarios (0)")
        typeInBar("Escribe un comentario", "   ")
        compose.onNodeWithContentDescription("Enviar").assertIsNotEnabled()
        typeInBar("Nombre", "Lucía")
        typeInBar("Escribe un comentario", "¡Qué bonito!")
        compose.onNodeWithContentDescription("4 estrellas").performClick()
        // After sending, the count in the heading and the server's commentCount both read 1.
        compose.onNodeWithContentDescription("Enviar").performClick()
        shows("Comentarios (1)")
        val comment = call { comments(post.id) }.single()
        assertEquals(listOf("Lucía", "¡Qué bonito!", 4), listOf(comment.name, comment.text, comment.rating))
        assertEquals(1, call { posts() }.single().commentCount)
    }

    @Test
    fun panelProfileAndWayIntoOwnerArea() {
        press("Panel")
        tap("Entrar como administrador")
        // With no PIN stored, the owner area asks for one to be created.
        shows("Crea tu PIN de administrador")
        compose.onNodeWithContentDescription("Volver").performClick()
        type("Nombre completo", "Ana Nsue")
        // The letters here check that they are dropped from the phone.
        type("Teléfono", "222 333 444 abc")
        type("Barrio o dirección", "Ela Nguema")
        tap("Guardar mis datos")
        shows("Datos guardados")
        // Letters are dropped from the phone; the profile is kept on the device.
        assertEquals(CustomerProfile("Ana Nsue", "222 333 444", "", "Ela Nguema"), app.repository.local.profile)
        // The checkout starts from the saved profile.
        app.repository.addToCart("seed-perfume")
        press("Inicio")
        compose.onNodeWithContentDescription("Mi cesta (1)").performClick()
        // The checkout form starts filled in from the saved profile.
        press("Ir a pagar")
        shows("Ana Nsue")
        shows("222 333 444")
    }

    /** The base type() scrolls first, and the post's comment bar scrolls not. */
    private fun typeInBar(label: String, text: String) {
        waitFor(label)
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        compose.waitForIdle()
    }

    /**
     * Places a full-payment order with PHONE, so tracking by that phone finds it.
     */
    private fun order(productId: String, qty: Int, deviceId: String) = call {
        createOrder(OrderRequest(listOf(OrderItemRequest(productId, qty, "")), "completo", "movil",
            "Ana Nsue", PHONE, "Malabo", "Ela Nguema", "", deviceId))
    }

    private companion object {
        const val PHONE = "+240 222 123 456"
        /**
         * Arbitrary bytes, compared byte for byte after their round trip through the upload.
         */
        val PHOTO = byteArrayOf(7, 7, 7, 7)
    }
}
