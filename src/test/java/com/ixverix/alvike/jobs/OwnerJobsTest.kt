package com.ixverix.alvike.jobs

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The owner's jobs 14-18: PIN, products, the product editor and the customers' orders. */
class OwnerJobsTest : AppJobTest() {

    /**
     * Under the compose rule the screens' rememberCoroutineScope coroutines resume on the thread that
     * wakes them (an UnconfinedTestDispatcher): after a request, Ktor's IO thread, where navigation
     * throws. On a device they resume on the main thread; this makes them do so here too.
     */
    @Before
    fun resumeScreenCoroutinesOnMain() {
        fun Any.field(name: String): Any {
            var c: Class<*>? = javaClass
            while (c != null) {
                c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) }
                c = c.superclass
            }
            error("no $name")
        }
        val deferring = compose.field("environment").field("frameClock").field("frameDeferringInterceptor")
        deferring.javaClass.getDeclaredField("parentDispatcher").apply { isAccessible = true }.set(deferring, Dispatchers.Main)
    }

    @Test
    fun pinSetupLoginLogoutAndA401LogsOut() {
        press("Panel")
        press("Entrar como administrador")
        enter("PIN (4 a 12 números)", PIN)
        enter("Repite el PIN", PIN)
        press("Crear PIN y entrar")
        shows("Sesión iniciada")
        assertTrue(call { adminStatus() })

        press("Cerrar sesión")
        press("Entrar como administrador")
        enter("PIN (4 a 12 números)", "9999")
        press("Entrar")
        // Refused, and still asking. (Under the JDK a 401 to a POST loses its body, so the generic
        // message shows here where a device shows the server's "PIN incorrecto".)
        shows("Inténtalo de nuevo", substring = true)
        shows("Introduce tu PIN")
        compose.onNode(hasSetTextAction()).performTextReplacement(PIN)
        press("Entrar")
        shows("Sesión iniciada")

        // The PIN changes elsewhere: the next admin load answers 401 and the app logs out.
        call { adminChangePin(PIN, "5678") }
        press("Pedidos de clientes")
        shows("Entrar como administrador")
        waitGone("Sesión iniciada")
    }

    // AppJobTest's tap and type scroll first, which fails outside a scrolling container (bottom bar,
    // dialogs, the PIN screen); these scroll only where there is something to scroll.
    private fun SemanticsNodeInteraction.press() {
        runCatching { performScrollTo() }
        performClick()
        compose.waitForIdle()
    }

    private fun press(text: String, substring: Boolean = false) = node(text, substring).press()

    private fun enter(label: String, text: String) {
        waitFor(label)
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(text)
        compose.waitForIdle()
    }
}
