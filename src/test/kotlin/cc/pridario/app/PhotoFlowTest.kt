package cc.pridario.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

    @Test
    fun systemPickerOpensPhotoScreen() {
        val uris = (1..3).map { writePhoto(folder.root, "p$it", 400, 300, 0xFF3366CC.toInt()) }
        compose.onNodeWithText("Select photos").performClick()
        compose.answerPicker(uris + uris[0])
        compose.onNodeWithText("Your photos").assertExists()
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Photo 3").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, compose.onAllNodesWithContentDescription("Photo 3").fetchSemanticsNodes().size)
    }
}
