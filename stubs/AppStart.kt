/*
 * The start: stands in for an Android device, which this machine has not. It starts the backend
 * stand-in with stubs/seed.json, launches MainActivity under Robolectric with alvike.apiUrl pointing
 * at it, waits until the home screen shows the seeded catalog, writes a screenshot of it to
 * target/screenshots/home.png and ends. Run it with the README's start command.
 */
package com.ixverix.alvike.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import com.ixverix.alvike.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    private val seed = BackendStandIn.seed(File("stubs/seed.json"))
    private val backend = object : ExternalResource() {
        lateinit var standIn: BackendStandIn
        override fun before() {
            standIn = BackendStandIn(seed).start(0)
            System.setProperty("alvike.apiUrl", standIn.url)
            println("Backend stand-in at ${standIn.url}")
        }
        override fun after() = standIn.stop()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun start() {
        val first = seed.products.first { it.published }.name
        compose.waitUntil(20_000) { compose.onAllNodesWithText(first).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen with the seeded catalog: ${out.absolutePath}")
    }
}
