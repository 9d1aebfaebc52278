/*
 * Drives the owner's admin screens end to end through the compose rule. Each outcome is checked
 * twice: on screen, and on the backend through call, which reads adminProducts, adminOrders and
 * bootstrap. Each test first gets a PIN onto the server, either through the setup form or through
 * enterAsOwner, and logs in from the Panel tab before anything else. The private helpers handle
 * waiting: press scrolls when it can and then clicks, snack waits out a snackbar, and rowButton
 * waits for a row's icon button and can serve as a wait on its own.
 */
package com.ixverix.alvike.jobs

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.ixverix.alvike.data.OrderItemRequest
import com.ixverix.alvike.data.OrderRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL

/** The owner's jobs 14-18: PIN, products, the product editor and the customers' orders. */
class OwnerJobsTest : AppJobTest() {

    @Test
    fun pinSetupLoginLogoutAndA401LogsOut() {
        // With no PIN on the server yet, the admin entry opens the setup form, which asks for the
        // PIN twice.
        tap("Panel")
        tap("Entrar como administrador")
        type("PIN (4 a 12 números)", PIN)
        type("Repite el PIN", PIN)
        tap("Crear PIN y entrar")
        shows("Sesión iniciada")
        // adminStatus answering true shows the setup reached the backend, not only the screen.
        assertTrue(call { adminStatus() })

        tap("Cerrar sesión")
        tap("Entrar como administrador")
        // Any PIN other than PIN is refused; the step assumes PIN is not 9999.
        type("PIN (4 a 12 números)", "9999")
        tap("Entrar")
        // Refused, and still asking. (Under the JDK a 401 to a POST loses its body, so the generic
        // message shows here where a device shows the server's "PIN incorrecto".)
        shows("Inténtalo de nuevo", substring = true)
        shows("Introduce tu PIN")
        // The login form has one text field, so a plain hasSetTextAction match is unambiguous
        // here.
        compose.onNode(hasSetTextAction()).performTextReplacement(PIN)
        tap("Entrar")
        shows("Sesión iniciada")

        // The PIN changes elsewhere: the next admin load answers 401 and the app logs out.
        call { adminChangePin(PIN, "5678") }
        // This admin load still carries the old PIN, so its 401 is what sends the app back to the
        // admin entry.
        tap("Pedidos de clientes")
        shows("Entrar como administrador")
        // waitGone makes sure the session banner was cleared too, not just that the entry link
        // came back.
        waitGone("Sesión iniciada")
    }

    @Test
    fun changePin() {
        enterAsOwner()
        tap("Cambiar PIN")
        // Three digits are below the four-digit minimum, so Guardar PIN stays disabled.
        type("Nuevo PIN", "567")
        node("Guardar PIN").assertIsNotEnabled()
        type("Nuevo PIN", "5678")
        // Two valid PINs that differ get through to the button but are refused with a message, and
        // the form stays open.
        type("Repite el PIN", "5687")
        tap("Guardar PIN")
        shows("Los PIN no coinciden")
        type("Repite el PIN", "5678")
        tap("Guardar PIN")
        // The form closing, its Nuevo PIN field gone, is the sign the change was saved.
        waitGone("Nuevo PIN")

        // call throws when the server refuses, so runCatching turns the old PIN's rejection into a
        // failure result.
        assertTrue(runCatching { call { adminLogin(PIN) } }.isFailure)
        call { adminLogin("5678") }
        // The app holds the new PIN: its next admin load goes through.
        tap("Productos")
        // A product on the list proves the app's next admin load used the new PIN it now holds.
        shows("Bolso de tela")
    }

    @Test
    fun productsBySectionPublishHideAndDelete() {
        enterAsOwner()
        tap("Productos")
        // The list opens on the section holding Perfume floral; the figure belongs to Zona Friki
        // and is absent until that tab is chosen.
        shows("Perfume floral")
        assertTrue(compose.onAllNodesWithText("Figura de colección").fetchSemanticsNodes().isEmpty())
        tap("Zona Friki")
        shows("Figura de colección")
        waitGone("Perfume floral")

        rowButton("Figura de colección", "Ocultar").press()
        snack("Oculto al público")
        // A hidden product stays in the admin list with published false but drops out of the
        // public bootstrap catalog.
        assertFalse(call { adminProducts(PIN) }.first { it.id == "seed-figura" }.published)
        assertTrue(call { bootstrap() }.products.none { it.id == "seed-figura" })
        rowButton("Figura de colección", "Publicar").press()
        // Not pressed: rowButton waits until the row's button flips back to Ocultar, confirming
        // the publish reached the row.
        rowButton("Figura de colección", "Ocultar")
        snack("Publicado")
        assertTrue(call { bootstrap() }.products.any { it.id == "seed-figura" })

        // A delete tapped by mistake is called off at the question.
        rowButton("Manga tomo 1", "Borrar").press()
        tap("Cancelar")
        rowButton("Manga tomo 1", "Borrar").press()
        // The confirmation names the product in quotes, so it is the right row's delete being
        // asked about.
        shows("\"Manga tomo 1\" se eliminará", substring = true)
        tap("Eliminar")
        snack("Producto borrado")
        waitGone("Manga tomo 1")
        assertTrue(call { adminProducts(PIN) }.none { it.id == "seed-manga" })
        assertTrue(call { bootstrap() }.products.none { it.id == "seed-manga" })
    }

    @Test
    fun productEditor() {
        enterAsOwner()
        tap("Productos")
        // Material 3 clears the extended button's label from semantics: it is the one button with
        // neither a text nor a description.
        compose.onNode(hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true)).press()
        // Each Añadir opens the picker, which answerPicker answers with a one-byte file; the
        // distinct bytes let the saved files be told apart later.
        tap("Añadir")
        answerPicker("a.jpg", "image/jpeg", byteArrayOf(1))
        tap("Añadir")
        answerPicker("b.jpg", "image/jpeg", byteArrayOf(2))
        // Both photos must be in before a cover is chosen; each thumbnail carries the description
        // Portada.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Portada").fetchSemanticsNodes().size == 2 }
        // Index 1 is b.jpg, the second photo picked, which becomes the cover and is listed first
        // once saved.
        compose.onAllNodesWithContentDescription("Portada")[1].press()
        tap("Subir vídeo")
        answerPicker("v.mp4", "video/mp4", byteArrayOf(3))
        shows("Quitar vídeo")

        type("Nombre del producto", "Gafas de sol")
        // Letters and dots typed into the price are dropped.
        type("Precio", "18.500 fcfa")
        // The digits kept are 18500, which the preview groups with a dot as 18.500 FCFA.
        shows("Se mostrará como 18.500 FCFA")
        type("Descripción", "Con funda.")
        type("Categoría", "Gafas")
        tap("Publicar")
        shows("Productos y precios")

        // Found by name because the server assigns the id.
        val saved = call { adminProducts(PIN) }.first { it.name == "Gafas de sol" }
        assertEquals(listOf<Any>(18500, "Con funda.", "Gafas", true), listOf(saved.price, saved.description, saved.category, saved.published))
        // The second photo became the cover; every file is the one picked, as the stand-in serves it.
        assertEquals(listOf(2, 1, 3), (saved.images + saved.videoUrl.orEmpty()).map { URL(it).readBytes().single().toInt() })
        assertTrue(call { bootstrap() }.products.any { it.id == saved.id })

        // Tapping the row opens the same editor on the saved product, where the delete icon lives.
        tap("Gafas de sol")
        shows("Editar producto")
        compose.onNodeWithContentDescription("Borrar producto").press()
        tap("Eliminar")
        shows("Productos y precios")
        assertTrue(call { adminProducts(PIN) }.none { it.id == saved.id })
    }

    @Test
    fun customerOrders() {
        // Both orders are placed through the API before the admin list opens, so its first load
        // includes them.
        val ana = call { createOrder(order("seed-perfume", 2, "reserva", "Ana Obiang", "+240222333444")) }
        val luis = call { createOrder(order("seed-figura", 1, "completo", "Luis Nsue", "+240222555666")) }
        enterAsOwner()
        tap("Pedidos de clientes")
        tap("${luis.code} · Luis Nsue")
        tap("Todo pagado")
        snack("Pago completo registrado")
        tap("${luis.code} · Luis Nsue")
        // The first Pagado node is taken as the filter; showing only paid orders leaves Luis's, so
        // Ana's row goes.
        compose.onAllNodesWithText("Pagado")[0].press()
        waitGone("${ana.code} · Ana Obiang")
        tap("Todos")
        tap("${ana.code} · Ana Obiang")
        // 22.500 FCFA is the amount Reserva pagada then records: the check below finds Ana
        // reservado with 22500 paid.
        shows("22.500 FCFA")
        tap("Reserva pagada")
        snack("Reserva registrada")
        // Maps each order id to its status and amount paid, so both orders are checked in one
        // assertion.
        val held = call { adminOrders(PIN) }.associate { it.id to (it.status to it.amountPaid) }
        assertEquals(listOf("pagado" to 26000, "reservado" to 22500), listOf(held[luis.id], held[ana.id]))

        // Letters and dots typed into the amount are dropped.
        type("Importe pagado", "30.000 F")
        type("Mensaje para el cliente", "Sale el lunes")
        tap("Guardar cambios")
        snack("Pedido actualizado")
        // The status chips scroll sideways inside the scrolling list: bring them into view in both.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasContentDescription("Borrar pedido"))
        // The last scrollable node is the chip row inside Ana's card.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("En camino"))
        compose.onAllNodesWithText("En camino").onLast().press()
        snack("Estado actualizado")
        call { adminOrders(PIN) }.first { it.id == ana.id }.let {
            // 30.000 F was kept as 30000, and the En camino chip stored status enviado.
            assertEquals(listOf<Any>("enviado", 30000, "Sale el lunes"), listOf(it.status, it.amountPaid, it.adminNote))
        }

        tap("Llamar")
        assertEquals("tel:+240222333444", nextIntent().data.toString())
        tap("WhatsApp")
        val message = nextIntent().data!!
        // The WhatsApp link carries the phone's digits without the plus sign, with the message in
        // the text parameter.
        assertTrue(message.toString().startsWith("https://wa.me/240222333444?text="))
        assertTrue(message.getQueryParameter("text")!!.contains("te escribimos de ALVIKE sobre"))
        compose.onNodeWithContentDescription("Borrar pedido").press()
        tap("Borrar")
        snack("Pedido borrado")
        assertEquals(listOf(luis.id), call { adminOrders(PIN) }.map { it.id })
    }

    private fun SemanticsNodeInteraction.press() {
        // performScrollTo throws on a node with no scrollable ancestor, so its failure is ignored
        // and the click still happens.
        runCatching { performScrollTo() }
        performClick()
        compose.waitForIdle()
    }

    /** Sets the PIN on the stand-in and logs in with it from the Panel tab, as the owner does. */
    private fun enterAsOwner() {
        // adminSetup creates the PIN on the server first, so the entry asks for it once instead of
        // offering setup.
        call { adminSetup(PIN) }
        tap("Panel")
        tap("Entrar como administrador")
        type("PIN (4 a 12 números)", PIN)
        tap("Entrar")
        shows("Sesión iniciada")
    }

    /**
     * One-item order from device otro-movil with method movil in Malabo; only product, quantity,
     * plan, name and phone vary.
     */
    private fun order(productId: String, qty: Int, plan: String, name: String, phone: String) = OrderRequest(
        listOf(OrderItemRequest(productId, qty, "")), plan, "movil", name, phone, "Malabo", "Caracolas", "", "otro-movil",
    )

    /** Waits for the snackbar [text], then lets it time out so that the next one can show. */
    private fun snack(text: String) {
        shows(text)
        // Advancing the test clock 10 s outlasts the snackbar's display, and waitForIdle lets its
        // dismissal settle.
        compose.mainClock.advanceTimeBy(10_000)
        compose.waitForIdle()
    }

    /** The icon button [description] in the product row that shows [name]. */
    private fun rowButton(name: String, description: String): SemanticsNodeInteraction {
        // The icon must have that description and a parent that holds the product name, which pins
        // the button to one row.
        val button = hasContentDescription(description) and hasParent(hasText(name))
        // Waits up to 10 s for the row to render; the interaction is returned unpressed, so a
        // caller may use it only as a wait.
        compose.waitUntil(10_000) { compose.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNode(button)
    }
}
