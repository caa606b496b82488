/*
 * Robolectric tests of the export sheet. openExportSheet builds a two-photo "Side by side" draft
 * in the Blurred style and opens the sheet. Tests then save or share and inspect three outputs:
 * PNGs under cacheDir/exports, inserts recorded by the shadow content resolver, and analytics
 * event bodies received by the stub server.
 */
package cc.pridario.app

import android.content.ContentResolver
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    private val stub = StubServerRule()
    private val folder = TemporaryFolder()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(folder).around(compose)

    /**
     * The getter resolves the activity on each use, so it works only after the compose rule has
     * launched it.
     */
    private val exports get() = File(compose.activity.cacheDir, "exports")

    /** Blurred style, "Side by side" chosen first, a red and a green photo, then the export sheet. */
    private fun openExportSheet(
        photos: List<String> = listOf(writePhoto(folder.root, "red", 300, 200, Color.RED), writePhoto(folder.root, "green", 300, 200, Color.GREEN)),
    ) {
        compose.onNodeWithText("Blurred").performClick()
        compose.onNodeWithText("View all  ›").performClick()
        compose.onNodeWithText("Side by side").performClick()
        compose.onNodeWithText("Use this layout").performClick()
        compose.answerPicker(photos)
        compose.onNodeWithText("Next (2)").performClick()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Export").performClick()
    }

    @Test
    fun saveRendersPngIntoCacheAndMediaStoreAndPostsEvent() {
        openExportSheet()
        compose.onNodeWithText("Current ratio").assertExists()
        // Both 300×200 photos side by side give this default size. The assertions then sample the
        // centre of each half, at x 300 and 900.
        compose.onNodeWithText("1200 × 800 px").assertExists()
        compose.onNodeWithText("Save to gallery").performClick()
        compose.awaitText("Saved to gallery")
        val png = exports.listFiles()!!.single()
        val bitmap = BitmapFactory.decodeFile(png.path)
        assertEquals(1200 to 800, bitmap.width to bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(300, 400))
        assertEquals(Color.GREEN, bitmap.getPixel(900, 400))
        // The shadow resolver records inserts, so exactly one MediaStore row must have been
        // written for one save.
        val insert = shadowOf(compose.activity.contentResolver).insertStatements.single()
        assertEquals("Pictures/Pridario", insert.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val data = JSONObject(stub.awaitEvent(1)).getJSONObject("data")
        // The seven fields are joined in a fixed order so one string comparison checks them all.
        assertEquals("duo-horizontal blurred 2 custom 1200 800 save", listOf("layout", "presentationStyle", "imageCount", "outputPreset", "outputWidth", "outputHeight", "destination").joinToString(" ") { data.get(it).toString() })
    }

    @Test
    fun shareOpensChooserWithFileProviderUriAndReadGrant() {
        openExportSheet()
        compose.onNodeWithText("Share").performClick()
        // Sharing renders the image first, so the test waits up to 10 s for the chooser launch.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real send intent sits inside the chooser as EXTRA_INTENT, and its stream URI must
        // come from the app's FileProvider authority.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(ContentResolver.SCHEME_CONTENT + "://cc.pridario.app.files", "${uri.scheme}://${uri.authority}")
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("share", JSONObject(stub.awaitEvent(1)).getJSONObject("data").getString("destination"))
    }

    @Test
    fun presetSizeIsRenderedAndOldExportsArePruned() {
        openExportSheet()
        exports.mkdirs()
        (1..7).forEach { File(exports, "old$it.png").apply { writeText("x"); setLastModified(it * 1000L) } }
        compose.onNodeWithText("Square post").performScrollTo().performClick()
        compose.onNodeWithText("1080 × 1080 px").assertExists()
        compose.onNodeWithText("Save to gallery").performClick()
        compose.awaitText("Saved to gallery")
        val kept = exports.listFiles()!!.map { it.name }.sorted()
        // The new export plus five old files makes six: pruning removed exactly the two oldest,
        // old1 and old2.
        assertEquals(6, kept.size)
        assertTrue("old1.png" !in kept && "old2.png" !in kept)
        val png = exports.listFiles()!!.single { it.name.startsWith("pridario-") }
        assertEquals(1080, BitmapFactory.decodeFile(png.path).height)
    }

    @Test
    fun sizeChosenWhileRenderingIsRenderedOnTheNextSave() {
        val media = Robolectric.setupContentProvider(TestMediaProvider::class.java, "photos")
        (1L..2L).forEach { media.add(it, 0, File(writePhoto(folder.root, "p$it", 300, 200, Color.RED).removePrefix("file://"))) }
        openExportSheet(listOf("content://photos/1", "content://photos/2"))
        // The latch holds the render, so the size is changed while the first save is still
        // running.
        media.gate = CountDownLatch(1)
        compose.onNodeWithText("Save to gallery").performClick()
        compose.onNodeWithText("Square post").performScrollTo().performClick()
        media.gate.countDown()
        compose.awaitText("Saved to gallery")
        compose.onNodeWithText("Save to gallery").performClick()
        compose.awaitText("Saved to gallery")
        // The first file keeps the 800 px height it started with, and only the next save uses
        // 1080. The check relies on names sorting in save order.
        assertEquals(listOf(800, 1080), exports.listFiles()!!.sortedBy { it.name }.map { BitmapFactory.decodeFile(it.path).height })
    }

    @Test
    fun failedRenderShowsItsMessage() {
        openExportSheet()
        // A plain file at the exports path makes the directory unusable. The render fails, and the
        // error text is shown instead of the success message.
        exports.writeText("not a folder")
        compose.onNodeWithText("Save to gallery").performClick()
        compose.awaitText("Not a directory", substring = true)
        compose.onNodeWithText("Saved to gallery").assertDoesNotExist()
    }
}
