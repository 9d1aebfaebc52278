/*
 * Mounts one admin screen at a time in a bare compose activity and checks the refusal each shows
 * when Guardar or Publicar is tapped with a field left wrong. show stores an admin PIN, builds an
 * AdminViewModel from the application and composes the screen with a fresh nav controller.
 * tapAndExpect taps a button and waits for a message. The rule chain registers the bare activity
 * with the package manager before the compose rule starts it.
 */
package com.ixverix.alvike.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.ui.screens.admin.AdminBusinessScreen
import com.ixverix.alvike.ui.screens.admin.AdminDesignScreen
import com.ixverix.alvike.ui.screens.admin.ProductEditorScreen
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The checks the owner's screens make before anything is sent. No backend is reachable here, so
 * a check that let the save through would show a connection error instead of its own message.
 */
@RunWith(RobolectricTestRunner::class)
class AdminChecksTest {

    /**
     * Not a rule on its own: it runs inside the chain below, after the activity is registered.
     */
    private val compose = createComposeRule()

    // The compose rule starts a bare ComponentActivity, which the app's manifest does not declare.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<AlvikeApplication>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private fun show(screen: @Composable (NavHostController, AdminViewModel) -> Unit) {
        val app = ApplicationProvider.getApplicationContext<AlvikeApplication>()
        // The screens run with an admin PIN already in the local store.
        app.repository.local.adminPin = "1234"
        val vm = AdminViewModel(app)
        compose.setContent { screen(rememberNavController(), vm) }
    }

    private fun tapAndExpect(button: String, message: String) {
        compose.onNodeWithText(button).performClick()
        // Fails by timeout after 10 s if no node shows exactly that message.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(message).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun businessSettingsNeedMinimumsOfTwentyThousandAndACity() {
        show { nav, vm -> AdminBusinessScreen(nav, vm) }
        // 15000 is below the 20.000 FCFA minimum named in the message.
        compose.onNodeWithText("Mínimo para reservar").performTextReplacement("15000")
        tapAndExpect("Guardar datos", "Los mínimos deben ser de 20.000 FCFA o más")

        compose.onNodeWithText("Mínimo para reservar").performTextReplacement("20000")
        // Only blanks and a comma, so no city is left; the city check fires once the minimum is
        // fixed.
        compose.onNodeWithText("Ciudades de entrega").performTextReplacement(" , ")
        tapAndExpect("Guardar datos", "Añade al menos una ciudad de entrega")
    }

    @Test
    fun designNeedsAStoreName() {
        show { nav, vm -> AdminDesignScreen(nav, vm) }
        compose.onNodeWithText("Nombre de la tienda").performTextReplacement("  ")
        tapAndExpect("Guardar diseño", "El nombre de la tienda no puede estar vacío")
    }

    @Test
    fun productEditorAsksForNameThenPriceThenPhotoBeforePublishing() {
        show { nav, vm -> ProductEditorScreen(nav, vm, "new", "tienda") }
        // Each fix uncovers the next check, in order: name, then price, then photo.
        tapAndExpect("Publicar", "Escribe el nombre del producto")
        compose.onNodeWithText("Nombre del producto").performTextReplacement("Taza")
        tapAndExpect("Publicar", "Pon el precio en FCFA antes de guardar")
        compose.onNodeWithText("Precio").performTextReplacement("8000")
        tapAndExpect("Publicar", "Añade al menos una foto para publicarlo")
    }
}
