package kr.co.prinoto.siteaccess

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.RestStubServer

/**
 * README's start command: the real SiteAccessApplication and SiteAccessMainActivity under
 * Robolectric, against the REST stand-in. Prints the text of the screen reached after the splash
 * and saves a picture of it as target/start.png. System properties: start.action (the intent
 * action) and start.extra.<key>=<value> (string extras).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        RestStubServer().use {
            val intent = Intent(ApplicationProvider.getApplicationContext(), SiteAccessMainActivity::class.java)
            System.getProperty("start.action")?.let { intent.action = it }
            System.getProperties().stringPropertyNames().filter { it.startsWith("start.extra.") }
                .forEach { intent.putExtra(it.removePrefix("start.extra."), System.getProperty(it)) }
            println("Starting with action ${intent.action}, extras ${intent.extras?.keySet().orEmpty().associateWith { intent.getStringExtra(it) }}")
            ActivityScenario.launch<SiteAccessMainActivity>(intent).use { scenario ->
                compose.waitForHome()
                println("=== Screen after the splash ===")
                println(compose.screenText().joinToString("\n"))
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Saved target/start.png")
            }
        }
    }
}

/** Waits until the splash has handed over to Home (its tag card is shown). */
fun ComposeTestRule.waitForHome() = waitUntil(20_000) {
    onAllNodesWithText("Tag 관리").fetchSemanticsNodes().isNotEmpty()
}

/** Waits until a text containing [text] is on the screen. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** Every text on the screen, window by window (dialogs after the screen), top to bottom. */
fun ComposeTestRule.screenText(): List<String> {
    fun collect(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::collect)
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::collect)
}

/** A phone-sized screen, so that the whole card stack is on it. */
const val PHONE_SCREEN = "w411dp-h891dp-xxhdpi"
