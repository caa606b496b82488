/*
 * Runs MainActivity under Robolectric against a stub server rule whose update manifest each test
 * sets first, covering the startup update dialog, the forced dialog, the settings screen's manual
 * check and file clearing, and the rules AppUpdateChecker.check applies. The manifest helper
 * writes the JSON, so versionCode n shows as version n.0 in the awaited texts.
 */
package cc.pridario.app

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cc.pridario.app.core.update.AppUpdateChecker
import cc.pridario.app.core.update.UpdateCheckResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AndroidJUnit4::class)
class UpdateTest {
    private val stub = StubServerRule()
    private val compose = createEmptyComposeRule()

    /**
     * RuleChain makes the stub rule the outer one, so its server is up before the compose rule
     * starts and is torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Values go into the JSON unescaped, so notes and url must not contain quotes or backslashes.
     */
    private fun manifest(code: Long, notes: String = "", force: Boolean = false, url: String = "https://collage-app.example/pridario.apk") =
        """{"versionCode":$code,"versionName":"$code.0","apkUrl":"$url","releaseNotes":"$notes","forceUpdate":$force}"""

    @Test
    fun newerVersionAtStartupShowsDialogAndUpdateOpensLink() {
        stub.manifest(manifest(2, notes = "Faster export"))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.awaitText("Version 2.0 is available")
        compose.onNodeWithText("Faster export").assertExists()
        compose.onNodeWithText("Update").performClick()
        scenario.onActivity { activity ->
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://collage-app.example/pridario.apk", opened.dataString)
        }
        compose.onNodeWithText("Version 2.0 is available").assertDoesNotExist()
    }

    @Test
    fun forcedUpdateHasNoLaterAndStaysOpen() {
        stub.manifest(manifest(3, force = true))
        ActivityScenario.launch(MainActivity::class.java)
        compose.awaitText("Version 3.0 is available")
        compose.onNodeWithText("A new version of the app is ready to download.").assertExists()
        compose.onNodeWithText("Later").assertDoesNotExist()
        compose.onNodeWithText("Update").performClick()
        // With forceUpdate the dialog is still shown after Update, where the unforced dialog
        // closes.
        compose.onNodeWithText("Version 3.0 is available").assertExists()
    }

    @Test
    fun settingsChecksForUpdatesAndClearsTemporaryFiles() {
        stub.manifest(manifest(1))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Version 1.0.0").assertExists()
        // A manifest with versionCode 1 shows no dialog here and gives You are up to date below,
        // so it counts as not newer than the installed build.
        compose.onNodeWithText("Version 1.0 is available").assertDoesNotExist()
        compose.onNodeWithText("Check for updates").performClick()
        compose.awaitText("You are up to date")
        // Invalid JSON makes the manual check report failure, and the next valid manifest is still
        // picked up.
        stub.manifest("{ broken")
        compose.onNodeWithText("Check for updates").performClick()
        compose.awaitText("Update check failed")
        stub.manifest(manifest(5))
        compose.onNodeWithText("Check for updates").performClick()
        compose.awaitText("Version 5.0 is available")
        compose.onNodeWithText("Later").performClick()
        compose.onNodeWithText("Version 5.0 is available").assertDoesNotExist()
        lateinit var exports: File
        // Puts a file in cacheDir/exports, the folder exportPng reads, so clearing has something
        // to remove.
        scenario.onActivity { exports = File(it.cacheDir, "exports").apply { mkdirs(); File(this, "old.png").writeText("x") } }
        compose.onNodeWithText("Clear temporary files").performClick()
        compose.onNodeWithText("Temporary files cleared").assertExists()
        assertTrue(exports.listFiles()!!.isEmpty())
        compose.onNodeWithText("Done").performClick()
        compose.onNodeWithText("Check for updates").assertDoesNotExist()
    }

    @Test
    fun manifestRules() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        stub.manifest(manifest(2, url = "https://cdn.collage-app.example/a.apk"))
        val available = (AppUpdateChecker.check(context) as UpdateCheckResult.Available).update
        assertEquals("https://cdn.collage-app.example/a.apk", available.apkUrl)
        assertEquals(false, available.forceUpdate)
        // Each entry must give Failed: versionCode 0, a plain http URL, a host that only begins
        // with collage-app.example, 33 KiB of release notes, a manifest lacking versionName and
        // forceUpdate, and null handed to the rule.
        val failing = listOf(
            manifest(0),
            manifest(2, url = "http://collage-app.example/a.apk"),
            manifest(2, url = "https://collage-app.example.evil/a.apk"),
            manifest(2, notes = "x".repeat(33 * 1024)),
            """{"versionCode":2,"apkUrl":"https://collage-app.example/a.apk"}""",
            null,
        )
        failing.forEach {
            stub.manifest(it)
            // The manifest's first 60 characters serve as the assertion message, so a failing case
            // names itself; for null the message is null.
            assertEquals(it?.take(60), UpdateCheckResult.Failed, AppUpdateChecker.check(context))
        }
        // With the server closed the request itself fails, which must also end in Failed rather
        // than an exception.
        stub.server.close()
        assertEquals(UpdateCheckResult.Failed, AppUpdateChecker.check(context))
    }
}
