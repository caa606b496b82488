/*
 * Robolectric tests of photo selection and the screens around it, fed by answerPicker instead of
 * the system picker. They cover duplicate handling, the 30-photo cap, layouts chosen before
 * photos, remove, reorder, clear and discard on the photo screen, layout recommendation, and back
 * navigation. The photos helper writes a new file on every call, and colorOf reads on-screen
 * pixels so that order changes can be checked by colour.
 */
package cc.pridario.app

import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoFlowTest {
    private val stub = StubServerRule()
    private val folder = TemporaryFolder()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(folder).around(compose)

    /**
     * This counter is shared by every photos call in a test, so later files never overwrite
     * earlier ones.
     */
    private var written = 0

    private fun photos(count: Int, width: Int = 40, height: Int = 30, color: Int = Color.BLUE) =
        (1..count).map { writePhoto(folder.root, "p${written++}", width, height, color) }

    /**
     * Waiting for idle first lets pending recomposition settle. The back press is then dispatched
     * on the UI thread.
     */
    private fun pressBack() {
        compose.waitForIdle()
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    }

    /** The colour shown at the centre of the node with this content description. */
    private fun colorOf(description: String): Int {
        // The node may appear only after its image loads, so the test waits up to five seconds. It
        // then samples a screenshot at the node's centre.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        val center = compose.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInRoot.center
        return compose.screenshot().getPixel(center.x.toInt(), center.y.toInt())
    }

    @Test
    fun systemPickerCollapsesDuplicatesAndAddAppendsOnlyNewPhotos() {
        val uris = photos(4)
        compose.onNodeWithText("Select photos").performClick()
        // Four URIs with the first one repeated collapse to three photos.
        compose.answerPicker(uris.take(3) + uris[0])
        compose.onNodeWithText("Next (3)").assertExists()
        compose.onNodeWithText("Add").performClick()
        // uris[1] is already in the draft, so only uris[3] is appended, giving four.
        compose.answerPicker(listOf(uris[1], uris[3]))
        compose.onNodeWithText("Next (4)").assertExists()
    }

    @Test
    fun addingPhotosCapsTheDraftAtThirty() {
        // 28 photos plus a further 5 exceed the cap, so only 2 of the 5 are kept, making 30.
        val uris = photos(33, 4, 4)
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(uris.take(28))
        // The add tile lies past the visible items, so the list is scrolled to its key before it
        // is tapped.
        compose.onAllNodes(hasScrollToKeyAction())[0].performScrollToKey("add-photo")
        compose.onNodeWithText("Add").performClick()
        compose.answerPicker(uris.drop(28))
        compose.onNodeWithText("Next (30)").assertExists()
        compose.onAllNodes(hasScrollToKeyAction())[0].performScrollToIndex(29)
        // At 30 photos, the add tile is gone even at the end of the list.
        compose.onNodeWithText("Add").assertDoesNotExist()
    }

    @Test
    fun browseLayoutsUsesTheLayoutOnlyWhileItsCountMatches() {
        compose.onNodeWithText("View all  ›").performClick()
        compose.onNodeWithText("Pick a layout, then choose photos for it").assertExists()
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("group-3")
        compose.onNodeWithText("3 photos").assertExists()
        compose.onNodeWithText("Trio top").performClick()
        compose.onNodeWithText("Use this layout").performClick()
        compose.answerPicker(photos(2))
        compose.onNodeWithText("Next (2)").performClick()
        compose.onNodeWithText("Layouts for 2 photos").assertExists()
        compose.onNodeWithText("Trio top").assertDoesNotExist()
    }

    @Test
    fun photoScreenRemovesReordersClearsAndAsksBeforeDiscarding() {
        compose.onNodeWithText("Select photos").performClick()
        // The list is red, green, and a 20×20 photo in the default blue. Removing photo 3 leaves
        // red then green.
        compose.answerPicker(photos(1, color = Color.RED) + photos(1, color = Color.GREEN) + photos(1, 20, 20))
        compose.onNodeWithContentDescription("Remove photo 3").performClick()
        compose.onNodeWithText("Next (2)").assertExists()
        assertEquals(Color.RED, colorOf("Photo 1"))
        // The second node showing "1" is long-pressed for 1000 ms and dragged 80 px right.
        // Afterwards green reads as Photo 1, so the two photos have swapped.
        compose.onAllNodesWithText("1")[1].performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(8) { moveBy(Offset(10f, 0f)) }
            up()
        }
        assertEquals(Color.GREEN, colorOf("Photo 1"))
        // The first back press only asks to discard. The second back press, followed by "Discard
        // and continue", returns to the start screen.
        pressBack()
        compose.onNodeWithText("Discard this draft?").assertExists()
        compose.onNodeWithText("Keep editing").performClick()
        compose.onNodeWithText("Next (2)").assertExists()
        pressBack()
        compose.onNodeWithText("Discard and continue").performClick()
        compose.onNodeWithText("Select photos").assertExists()
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(photos(2))
        // Clear empties the draft and also returns to the start screen.
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("Select photos").assertExists()
    }

    @Test
    fun layoutSelectionRecommendsForMeasuredPhotosAndOpensTheChosenLayout() {
        compose.onNodeWithText("Select photos").performClick()
        // Two 400×300 photos and one 300×400 photo give the recommender measured sizes to rank.
        compose.answerPicker(photos(1, 400, 300, Color.RED) + photos(1, 400, 300, Color.GREEN) + photos(1, 300, 400))
        compose.onNodeWithText("Next (3)").performClick()
        compose.awaitText("Recommended")
        compose.onNodeWithText("Best").assertExists()
        compose.onNodeWithText("Layouts for 3 photos").assertExists()
        compose.onNode(hasScrollToKeyAction()).performScrollToIndex(4)
        compose.onNodeWithText("Row").performClick()
        // The list is scrolled back to the top to reach Continue after "Row" is chosen further
        // down.
        compose.onNode(hasScrollToKeyAction()).performScrollToIndex(0)
        compose.onNodeWithText("Continue").performClick()
        val png = compose.exportPng()
        // Sampling at 1/6, 3/6 and 5/6 of the width hits the centres of three equal columns. They
        // must show the draft order: red, green, blue.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE), listOf(1, 3, 5).map { png.getPixel(png.width * it / 6, png.height / 2) })
    }

    @Test
    fun systemBackFollowsTheScreens() {
        compose.onNodeWithText("View all  ›").performClick()
        pressBack()
        compose.onNodeWithText("Make a collage from your photos").assertExists()
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(photos(2))
        compose.onNodeWithText("Next (2)").performClick()
        pressBack()
        compose.onNodeWithText("Next (2)").performClick()
        compose.onNodeWithText("Continue").performClick()
        pressBack()
        compose.onNodeWithText("Choose a layout").assertExists()
    }
}
