/*
 * Base for end-to-end tests that drive MainActivity through Compose test rules while a seeded
 * BackendStandIn serves the app. The backend rule wraps the activity rule. Before the activity
 * launches, it lets HttpURLConnection send PATCH, moves coroutine resumption to the main thread,
 * starts the server, points alvike.apiUrl and api at it and calls prepare(). It stops the server
 * after the activity closes. Helpers wait for, tap, scroll to and type into nodes by their visible
 * text, read started intents, and answer the photo picker with bytes served through PickedFiles
 * and Robolectric's content resolver.
 */
package com.ixverix.alvike.jobs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ixverix.alvike.MainActivity
import com.ixverix.alvike.data.AlvikeApi
import com.ixverix.alvike.stubs.BackendStandIn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext

/**
 * Runs MainActivity as the app joins it, against the backend stand-in seeded with stubs/seed.json.
 * [api] talks to the same stand-in, to prepare data and to check what it then holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppJobTest {

    private val backend = object : ExternalResource() {
        // before() uses compose, which is declared later; by the time JUnit applies the rules the
        // instance is fully built, so the field is set.
        override fun before() {
            allowPatch()
            resumeOnMainThread()
            // The seed file path resolves against the test run's working directory.
            standIn = BackendStandIn(BackendStandIn.seed(File("stubs/seed.json"))).start(0)
            System.setProperty("alvike.apiUrl", standIn.url)
            api = AlvikeApi(standIn.url)
            // prepare() runs after api exists and before the activity rule launches the app, so a
            // subclass can create data that the first screen already shows.
            prepare()
        }

        override fun after() {
            standIn.stop()
            System.clearProperty("alvike.apiUrl")
        }
    }

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    lateinit var standIn: BackendStandIn
    lateinit var api: AlvikeApi

    /** Data a test needs before the app starts. */
    open fun prepare() {}

    /**
     * Runs an API call synchronously on the test thread with api as the receiver, as in call {
     * myOrders(id) }.
     */
    fun <T> call(block: suspend AlvikeApi.() -> T): T = runBlocking { api.block() }

    /**
     * Polls the semantics tree until some node shows the text. waitUntil throws if the 10-second
     * timeout passes first.
     */
    fun waitFor(text: String, substring: Boolean = false, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun waitGone(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun node(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitFor(text, substring)
        // Takes the first of possibly several matches.
        return compose.onAllNodesWithText(text, substring)[0]
    }

    /** Taps what sits outside any scrolling list (tabs, bar and dialog buttons), where [tap] can't scroll. */
    fun press(text: String) {
        waitFor(text)
        // Matching text and click action together selects the clickable node itself, such as a tab
        // whose label is merged into it.
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()
        compose.waitForIdle()
    }

    /** Scrolls to [text] where a list holds it, and taps it. */
    fun tap(text: String, substring: Boolean = false) {
        // performScrollTo fails for a node outside any scrolling container, so that failure is
        // ignored and the tap goes ahead.
        node(text, substring).apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** Types into the text field whose label or placeholder is [label]. */
    fun type(label: String, text: String) {
        waitFor(label)
        // onNode needs exactly one field matching the label. performTextReplacement drops what was
        // there, so typing spaces leaves a field of spaces.
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(text)
        compose.waitForIdle()
    }

    fun shows(text: String, substring: Boolean = false) = waitFor(text, substring)

    /**
     * Takes the next intent the activity started, in order, and returns null when none is left.
     */
    fun nextIntent(): Intent = shadowOf(compose.activity).nextStartedActivity

    /** Answers the next media picker with a picked file of [mime] made by the test. */
    fun answerPicker(name: String, mime: String, bytes: ByteArray = byteArrayOf(1, 2, 3, 4)) {
        // The same name gives the same URI, so picking one file twice hands the app identical
        // URIs.
        val uri = Uri.parse("content://$AUTHORITY/$name")
        PickedFiles.types[uri.toString()] = mime
        // PickedFiles answers getType with the recorded MIME type, while the bytes come from the
        // stream registered on the shadow content resolver.
        Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        val shadow = shadowOf(compose.activity)
        // The app must already have launched the picker. This takes its pending request and
        // answers it with RESULT_OK and the URI as data.
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only getType answers; every other operation does nothing.
         */
        override fun getType(uri: Uri) = types[uri.toString()]
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * Shared by all instances and tests, and keyed by the URI string.
             */
            val types = HashMap<String, String>()
        }
    }

    /**
     * The test rule resumes the screens' coroutines on whatever thread answered them, so after a
     * request they would go on, and navigate, on the HTTP thread. On a device they resume on the
     * main thread: the dispatcher under the rule's frame clock is swapped for one that does that.
     */
    private fun resumeOnMainThread() {
        // Looks up a declared field by name up the class chain, since it may sit on a superclass,
        // and makes it accessible. firstNotNullOf throws if no class declares it.
        fun Any.field(name: String) = generateSequence<Class<*>>(javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }
        val clock = compose.field("environment").get(compose).let { it.field("frameClock").get(it) }
        val interceptor = clock.field("frameDeferringInterceptor").get(clock)
        // From here on the interceptor passes the work it dispatches to OnMainThread.
        interceptor.field("parentDispatcher").set(interceptor, OnMainThread)
    }

    private object OnMainThread : CoroutineDispatcher() {
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            // Posted work runs when the main looper is next driven, as waitForIdle and waitUntil
            // do under Robolectric.
            Handler(Looper.getMainLooper()).post(block)
        }
    }

    companion object {
        const val PIN = "1234"
        private const val AUTHORITY = "test.picked"

        /**
         * Under Robolectric the JDK's HttpURLConnection stands in for Android's, and refuses PATCH,
         * which Android's accepts; its list of methods takes PATCH in place of TRACE, which the app
         * never sends. Needs --add-opens java.base/java.net (surefire's argLine).
         */
        fun allowPatch() {
            val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            val methods = field.get(null) as Array<String>
            // The array is the class's static list, shared by every connection, and the check
            // makes a second call do nothing.
            if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
        }
    }
}
