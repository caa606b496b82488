package cc.pridario.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Writes a solid PNG and returns its file URI. */
fun writePhoto(dir: File, name: String, width: Int, height: Int, color: Int): String {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    val file = File(dir, "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file).toString()
}

/** Draws the activity's window into a bitmap, as the screen shows it. */
fun AndroidComposeTestRule<*, MainActivity>.screenshot(): Bitmap {
    lateinit var bitmap: Bitmap
    runOnUiThread {
        val view = activity.window.decorView
        bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
    }
    return bitmap
}

/** Waits up to ten seconds for a node with this text. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Answers the photo picker that the app just started with these URIs. */
fun AndroidComposeTestRule<*, MainActivity>.answerPicker(uris: List<String>) {
    val shadow = shadowOf(activity)
    val request = shadow.nextStartedActivityForResult
    shadow.clearNextStartedActivities()
    val clip = ClipData.newRawUri(null, Uri.parse(uris.first()))
    uris.drop(1).forEach { clip.addItem(ClipData.Item(Uri.parse(it))) }
    runOnUiThread { shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip }) }
    waitForIdle()
}

/** Opens the export sheet from the editor, saves, closes the sheet and returns the written PNG. */
fun AndroidComposeTestRule<*, MainActivity>.exportPng(): Bitmap {
    val before = File(activity.cacheDir, "exports").listFiles().orEmpty().toSet()
    onNodeWithText("Export").performClick()
    onNodeWithText("Save to gallery").performClick()
    awaitText("Saved to gallery")
    onNodeWithText("×").performClick()
    val png = File(activity.cacheDir, "exports").listFiles()!!.single { it !in before }
    return BitmapFactory.decodeFile(png.path)
}
