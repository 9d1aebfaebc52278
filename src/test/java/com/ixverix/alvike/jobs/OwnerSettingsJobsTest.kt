/*
 * Drives the owner's content and settings screens after a PIN login and checks each save in the
 * public data read through call: posts, bootstrap settings, comments and product reviews. prepare
 * seeds the backend with a PIN, an uploaded image and a post linked to the perfume with one
 * comment. It also adds a review that rests on a real order from the same device, and keeps the
 * post's id in postId for the moderation test. Every test starts with logInAsOwner and reaches its
 * screen from the panel's links.
 */
package com.ixverix.alvike.jobs

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowInsetsControllerCompat
import com.ixverix.alvike.data.CommentRequest
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderRequest
import com.ixverix.alvike.data.PostRequest
import com.ixverix.alvike.data.ReviewRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The owner's jobs 19 to 22: community posts, design, business data, and moderating comments and reviews. */
class OwnerSettingsJobsTest : AppJobTest() {

    /**
     * Set in prepare and read by deleteCommentsAndReviews to check the post's comments on the
     * server.
     */
    private lateinit var postId: String

    override fun prepare() {
        call { adminSetup(PIN) }
        // A post linked to the perfume with a comment, and a review of the perfume from a real order.
        val url = call { uploadMedia(byteArrayOf(1, 2, 3), "image/png", PIN) }.url
        // The post links to seed-perfume, which later gives it the Ver el producto link.
        postId = call { createPost(PIN, PostRequest("Nueva colección", url, "image", "seed-perfume")) }.id
        call { addComment(postId, CommentRequest("Luis", "¡Qué bonito!", 5, "device-x")) }
        // A review needs an order to point at, so one perfume is ordered from device-x first.
        val order = call {
            createOrder(OrderRequest(listOf(OrderItemRequest("seed-perfume", 1, "")), "completo", "efectivo",
                "Marta", "+240222333444", "Malabo", "Centro", "", "device-x"))
        }
        // Rated 4 and signed Marta, from the same device that placed the order.
        call { createReview(ReviewRequest(order.id, "seed-perfume", "device-x", 4, "Huele muy bien", "Marta", emptyList())) }
    }

    /** Panel tab → "Entrar como administrador" → PIN → back on the panel with the owner's links. */
    private fun logInAsOwner() {
        press("Panel")
        tap("Entrar como administrador")
        type("PIN (4 a 12 números)", PIN)
        // Matching on the click action as well picks the button out of any other node reading
        // exactly Entrar.
        compose.onNode(hasText("Entrar") and hasClickAction()).performClick()
        shows("Sesión iniciada")
    }

    /**
     * The test rule runs the screens' coroutines unconfined, so one that waited for the backend
     * goes on on the HTTP client's thread, where navigation and layout throw. The dispatcher under
     * the rule's frame clock is swapped for one that posts every resumption to the main looper, as
     * the UI dispatcher does on a device.
     */
    private fun back() = compose.onNodeWithContentDescription("Volver").performClick()

    @Test
    fun communityPostsPublishWithVideoAndProductThenDelete() {
        logInAsOwner()
        tap("Publicaciones")
        // Without a photo or video there is nothing to publish.
        node("Publicar").assertIsNotEnabled()
        tap("Elegir de la galería")
        answerPicker("clip.mp4", "video/mp4")
        shows("Vídeo seleccionado")
        type("Descripción", "Así queda el bolso")
        tap("Enlazar a un producto (opcional)")
        tap("Bolso de tela")
        tap("Publicar")
        shows("Publicado en la comunidad")
        val post = call { posts() }.first { it.caption == "Así queda el bolso" }
        // The mp4 pick is saved as a video post, with the chosen product as its link.
        assertEquals("video" to "seed-bolso", post.mediaType to post.productId)

        // A tap opens the post with its comments; its "Borrar" asks first.
        tap("Así queda el bolso")
        // A fresh post opens with zero comments.
        shows("Comentarios (0)")
        back()
        // Index 0 is taken as the new post's delete; the check on post.id below confirms it was
        // that one.
        compose.onAllNodesWithContentDescription("Borrar")[0].performScrollTo().performClick()
        shows("¿Borrar publicación?")
        press("Borrar")
        shows("Publicación borrada")
        assertTrue(call { posts() }.none { it.id == post.id })
    }

    @Test
    fun designSettingsAppliedAppWide() {
        logInAsOwner()
        tap("Diseño de la app")
        // A name longer than 40 characters is cut to 40.
        val name = "Casa Luna, regalos y detalles para toda Guinea"
        type("Nombre de la tienda", name)
        tap("Marfil")
        press("Guardar diseño")
        shows("Diseño actualizado para todos los clientes")
        val saved = call { bootstrap().settings }
        // The stored name is the first 40 characters, and Marfil is stored under the key marfil.
        assertEquals(name.take(40) to "marfil", saved.storeName to saved.themeKey)

        back()
        press("Inicio")
        shows(name.take(40))
        val window = compose.activity.window
        // The Marfil theme turns on light status-bar appearance for the activity's window.
        compose.waitUntil(5_000) { WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars }
    }

    @Test
    fun businessSettingsContactPaymentConditionsAndCities() {
        logInAsOwner()
        tap("Datos del negocio")
        type("WhatsApp", "+240555000111")
        type("Número de dinero móvil", "+240555000222")
        // An amount written with a thousands dot keeps its digits only.
        type("Pedido mínimo", "25.000")
        // The comma-separated text is stored as three trimmed cities, in the order typed.
        type("Ciudades de entrega", "Malabo, Bata, Ebebiyín")
        press("Guardar datos")
        shows("Datos guardados")
        val saved = call { bootstrap().settings }
        // 25.000 was stored as 25000, and both phone numbers as typed.
        assertEquals(listOf("+240555000111", "+240555000222", "25000"),
            listOf(saved.whatsapp, saved.mobileMoneyNumber, saved.minOrder.toString()))
        assertEquals(listOf("Malabo", "Bata", "Ebebiyín"), saved.deliveryCities)

        // The customer's city picker on the panel now offers the new city.
        back()
        tap("Ciudad")
        shows("Ebebiyín")
    }

    @Test
    fun deleteCommentsAndReviews() {
        logInAsOwner()
        tap("Comunidad")
        tap("Nueva colección")
        shows("¡Qué bonito!")
        // Only one comment exists, so the description match is unique.
        compose.onNodeWithContentDescription("Borrar comentario").performClick()
        press("Eliminar")
        shows("Comentario eliminado")
        waitGone("¡Qué bonito!")
        // The comment is gone on the server as well as on screen.
        assertTrue(call { comments(postId) }.isEmpty())

        // The post's link opens the perfume, where the review seeded in prepare shows.
        tap("Ver el producto")
        shows("Huele muy bien")
        // Cancelling the confirmation keeps the review.
        compose.onNodeWithContentDescription("Borrar reseña").performScrollTo().performClick()
        press("Cancelar")
        // One review remains on the server after cancelling.
        assertEquals(1, call { product("seed-perfume", null) }.reviews.size)
        compose.onNodeWithContentDescription("Borrar reseña").performScrollTo().performClick()
        press("Borrar")
        waitGone("Huele muy bien")
        assertTrue(call { product("seed-perfume", null) }.reviews.isEmpty())
    }
}
