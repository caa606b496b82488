/*
 * Field initialisation starts the stub server and publishes its URLs as system properties before
 * the compose rule launches MainActivity. The single method waits for startup, dumps every text
 * node depth first, saves a screenshot and reports how many events arrived.
 */
package cc.pridario.app

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import cc.pridario.stubs.PridarioStubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Path

/**
 * The app's start: MainActivity under Robolectric, with the stub servers up (manifest
 * stubs/update.json unless -Dpridario.updateManifest names another). Prints the screen's text and
 * writes target/start-screen.png. Not a test; run it as the README says.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * The properties are set in this initialiser so they exist before the rule creates the
     * activity that reads them.
     */
    private val stub = PridarioStubServer(0, Path.of(System.getProperty("pridario.updateManifest", "stubs/update.json"))).also {
        System.setProperty("pridario.updateManifestUrl", it.updateUrl())
        System.setProperty("pridario.analyticsUrl", it.analyticsUrl())
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // The real-time sleep between two idle waits gives work outside Compose, such as the
        // server requests, time to finish.
        Thread.sleep(1_000)
        compose.waitForIdle()
        // Text values come from each node's own Text property and then its children in order. The
        // unmerged tree keeps every text node separate.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        println(compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).joinToString("\n"))
        File("target/start-screen.png").outputStream().use { compose.screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-screen.png; events received: ${stub.events().size}")
        stub.close()
    }
}
