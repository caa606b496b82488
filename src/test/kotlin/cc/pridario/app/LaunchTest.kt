/*
 * Launches MainActivity with the stub server up. The test checks that the start screen's texts are
 * present and that the first analytics event is a page view carrying the app version.
 */
package cc.pridario.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LaunchTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun launchShowsStartScreenAndPostsAppOpen() {
        compose.onNodeWithText("Make a collage from your photos").assertExists()
        listOf("Standard", "Blurred", "Photo frame", "Select photos", "Your photos stay on this device").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // Index 0 waits up to five seconds for the first event body the stub server receives.
        val event = JSONObject(stub.awaitEvent(0))
        assertEquals("pridario_page_view", event.getString("event"))
        assertEquals("1.0.0", event.getJSONObject("data").getString("appVersion"))
    }
}
