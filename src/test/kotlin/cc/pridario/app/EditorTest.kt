/*
 * Robolectric tests of the editor, reached through the picker, "Next" and "Continue". The fixed
 * 400×900 dp screen keeps touch points stable: they are computed from the bounds of the hint text.
 * Sliders are set through the SetProgress semantics action, picked by index among nodes that have
 * it. Results are checked as pixels of the PNG from exportPng, so each test proves that an edit
 * reaches the export.
 */
package cc.pridario.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import java.io.File

/**
 * Photo slots sit just above this text, so its bounds serve as the anchor for taps and drags.
 */
private const val HINT = "Tap a photo to crop, long-press and drag to swap"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class EditorTest {
    private val stub = StubServerRule()
    private val folder = TemporaryFolder()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(folder).around(compose)

    /**
     * Waiting for the last "Photo N" node ensures every thumbnail has loaded before "Next" is
     * tapped.
     */
    private fun openEditor(vararg photos: String) {
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(photos.toList())
        // The thumbnails load beside each photo's size, which the crop clamps against.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Photo ${photos.size}").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Next (${photos.size})").performClick()
        compose.onNodeWithText("Continue").performClick()
    }

    /**
     * Tool chips may be off screen in the scrolling rows, so each one is scrolled into view before
     * the click.
     */
    private fun select(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun toolsChangeTheDraftAndASwapReachesTheExport() {
        openEditor(writePhoto(folder.root, "red", 400, 300, Color.RED), writePhoto(folder.root, "green", 400, 300, Color.GREEN))
        select("Side by side")
        select("Spacing")
        // Index 1 is the second slider on screen once Spacing is open, and it is set to 80.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1].performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        val hint = compose.onNodeWithText(HINT).performScrollTo().fetchSemanticsNode().boundsInRoot
        // One quarter of the hint width from its left edge and 80 px above its top lands on the
        // left slot of the side-by-side layout.
        val left = Offset(hint.left + hint.width / 4, hint.top - 80f)
        // A crop and a colour leave the slots as they were; the swap must still keep both.
        compose.onRoot().performTouchInput { click(left) }
        // The last slider on screen is the crop dialog's zoom, raised to 3 before saving.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onLast().performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        compose.onNodeWithText("Save").performClick()
        select("Background")
        select("Black")
        compose.onNodeWithText(HINT).performScrollTo()
        // A 1000 ms hold makes this a long-press. Ten moves of width/20 then drag the left photo
        // half the hint width to the right, onto the other slot.
        compose.onRoot().performTouchInput {
            down(left)
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(hint.width / 20, 0f)) }
            up()
        }
        val png = compose.exportPng()
        // After the swap, the left quarter of the export shows the green photo.
        assertEquals(Color.GREEN, png.getPixel(png.width / 4, png.height / 2))
        // Column 40 must read the value that choosing Black renders as, so it is background and
        // not a photo.
        assertEquals(Color.rgb(0x11, 0x18, 0x27), png.getPixel(40, png.height / 2))
    }

    @Test
    fun cropDialogZoomsMovesAndSavesIntoTheExport() {
        // The left half (x 0–200) is red and the right half (x 200–400) is blue, so a pan is
        // visible as a colour change.
        val split = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            Canvas(this).drawRect(200f, 0f, 400f, 300f, Paint().apply { color = Color.BLUE })
        }
        val file = File(folder.root, "split.png").apply { outputStream().use { split.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        openEditor(Uri.fromFile(file).toString())
        // Before any crop, this export pixel reads red.
        assertEquals(Color.RED, compose.exportPng().getPixel(300, 600))
        val hint = compose.onNodeWithText(HINT).fetchSemanticsNode().boundsInRoot
        // With a single photo, a tap 100 px above the hint centre opens the crop dialog.
        fun openCrop() = compose.onRoot().performTouchInput { click(Offset(hint.center.x, hint.top - 100f)) }
        val zoom = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

        openCrop()
        compose.onAllNodes(zoom)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        // The zoom was changed, so Cancel asks for confirmation. Discard then closes the dialog
        // without keeping the zoom.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Discard changes?").assertExists()
        compose.onNodeWithText("Discard").performClick()
        compose.onNodeWithText("Crop photo").assertDoesNotExist()

        openCrop()
        compose.onAllNodes(zoom)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(3f) }
        // The drag starts 60 px below the instruction text, inside the crop area. Twenty moves of
        // −10 px shift the zoomed image 200 px left, bringing its blue half under the sampled
        // export pixel.
        compose.onNodeWithText("Pinch to zoom, drag to move").performTouchInput {
            down(Offset(centerX, height + 60f))
            repeat(20) { moveBy(Offset(-10f, 0f)) }
            up()
        }
        compose.onNodeWithText("Save").performClick()
        assertEquals(Color.BLUE, compose.exportPng().getPixel(300, 600))
    }

    @Test
    fun styleFromStartReachesEditorAndDraftSurvivesRecreation() {
        // The style picked on the start screen carries into the editor, which then offers the
        // Colour and Direction tools.
        compose.onNodeWithText("Photo frame").performClick()
        openEditor(writePhoto(folder.root, "a", 400, 300, Color.RED), writePhoto(folder.root, "b", 400, 300, Color.GREEN))
        select("Colour")
        // "Black" matches more than one node, and the first one is used.
        compose.onAllNodesWithText("Black")[0].performScrollTo().performClick()
        // After the activity is recreated, the same tool and frame colour must remain, so the
        // draft outlives the activity.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Direction").assertExists()
        assertEquals(Color.rgb(0x11, 0x18, 0x27), compose.exportPng().getPixel(5, 600))
        // Changing the layout through "All layouts" keeps the frame colour at the same pixel.
        select("Layout")
        select("All layouts")
        compose.onNodeWithText("Continue").performClick()
        assertEquals(Color.rgb(0x11, 0x18, 0x27), compose.exportPng().getPixel(5, 600))
        // Back from the editor leads to layout selection.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Choose a layout").assertExists()
    }
}
