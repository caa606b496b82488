package cc.pridario.app

import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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

    private fun openEditor(vararg photos: String) {
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(photos.toList())
        compose.onNodeWithText("Next (${photos.size})").performClick()
        compose.onNodeWithText("Continue").performClick()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun toolsChangeTheDraftAndASwapReachesTheExport() {
        openEditor(writePhoto(folder.root, "red", 400, 300, Color.RED), writePhoto(folder.root, "green", 400, 300, Color.GREEN))
        click("Side by side")
        click("Background")
        click("Black")
        click("Spacing")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1].performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        var png = compose.exportPng()
        assertEquals(Color.rgb(0x11, 0x18, 0x27), png.getPixel(40, png.height / 2))
        assertEquals(Color.RED, png.getPixel(png.width / 4, png.height / 2))
        val hint = compose.onNodeWithText(HINT).performScrollTo().fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput {
            down(Offset(hint.left + hint.width / 4, hint.top - 80f))
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(hint.width / 20, 0f)) }
            up()
        }
        png = compose.exportPng()
        assertEquals(Color.GREEN, png.getPixel(png.width / 4, png.height / 2))
    }
}
