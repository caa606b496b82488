/*
 * Robolectric tests of the in-app gallery path, driven through MainActivity's Compose UI by text
 * and content description. Before each test, SDK_INT is overwritten and a TestMediaProvider is
 * registered, and after each test the real SDK value is put back. Tests seed images with date
 * values, grant the storage permission through the shadow application, and then select, refuse or
 * reload photos. The helpers addImages and photoUri share the rule that an image's id is its
 * 1-based position in the seeded list.
 */
package cc.pridario.app

import android.Manifest
import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cc.pridario.app.feature.photos.DeviceGalleryRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Android 12 and earlier: the in-app gallery over the media store. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceGalleryTest {
    private val stub = StubServerRule()
    private val folder = TemporaryFolder()
    private val compose = createEmptyComposeRule()

    /**
     * Outer rules start first and stop last, so the stub server and temp folder outlive the
     * compose session that uses them.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(folder).around(compose)

    private val sdk = Build.VERSION.SDK_INT
    private lateinit var media: TestMediaProvider
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun olderAndroid() {
        // Any SDK check in the app now sees a level below 33, so the tests grant
        // READ_EXTERNAL_STORAGE instead of the Android 13 media permission.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        media = Robolectric.setupContentProvider(TestMediaProvider::class.java, "media")
    }

    @After
    fun restore() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    private fun addImages(vararg dates: Long) = dates.forEachIndexed { index, date ->
        media.add(index + 1L, date, File(writePhoto(folder.root, "m$index", 60, 40, 0xFF22AA66.toInt()).removePrefix("file://")))
    }

    private fun photoUri(id: Int) = "content://media/external/images/media/$id"

    @Test
    fun permissionThenNumberedSelectionOpensPhotoScreen() {
        addImages(100, 300, 200)
        // The pending image has the largest date, so it would be listed first if it were not
        // filtered out.
        media.add(9, 999, File("pending"), pending = true)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // No permission has been granted yet, so the gallery shows its prompt first.
        compose.onNodeWithText("Select photos").performClick()
        compose.onNodeWithText("Allow access to photos").assertExists()
        compose.onNodeWithText("Open settings").performClick()
        scenario.onActivity { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(it).nextStartedActivity.action) }
        // The grant only takes effect once "Allow" is tapped, which reloads the grid with zero
        // photos selected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        compose.onNodeWithText("Allow").performClick()
        compose.awaitText("Add 0")
        // Newest first: ids 2 (300), 3 (200), 1 (100); the pending image is left out.
        compose.onNodeWithContentDescription("Photo 4").assertDoesNotExist()
        compose.onNodeWithContentDescription("Photo 3").performClick()
        compose.onNodeWithContentDescription("Photo 1").performClick()
        // Position 2 was never tapped, so this label can only be the selection number of the
        // second tap, which was position 1.
        compose.onNodeWithContentDescription("Selected photo 2").assertExists()
        compose.onNodeWithText("Add 2").performClick()
        compose.onNodeWithText("Next (2)").assertExists()
    }

    /**
     * Granting before launch skips the permission prompt.
     */
    private fun openGalleryWithPermission(): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    @Test
    fun layoutChosenFirstNeedsExactCountAndRefusesMore() {
        addImages(1, 2, 3)
        val scenario = openGalleryWithPermission()
        compose.onNodeWithText("View all  ›").performClick()
        compose.onNodeWithText("Side by side").performClick()
        compose.onNodeWithText("Use this layout").performClick()
        compose.awaitText("Select exactly 2 photos")
        compose.onNodeWithContentDescription("Photo 1").performClick()
        compose.onNodeWithText("Add 1").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Photo 2").performClick()
        // A third tap is refused with a toast, and the selection stays at two.
        compose.onNodeWithContentDescription("Photo 3").performClick()
        assertEquals("You can select up to 2 photos", ShadowToast.getTextOfLatestToast())
        // After the first pick is removed, the remaining pick is renumbered to 1. The label still
        // exists, and two nodes show the counter 1/2.
        compose.onNodeWithContentDescription("Selected photo 1").performClick()
        compose.onNodeWithContentDescription("Selected photo 1").assertExists()
        compose.onAllNodesWithText("1/2").assertCountEquals(2)
        compose.waitForIdle()
        // Back from the gallery must return to the layout preview, not to the start screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Use this layout").assertExists()
    }

    @Test
    fun photosAlreadyInTheDraftAreMarkedAndNotSelectable() {
        addImages(1, 2)
        openGalleryWithPermission()
        compose.onNodeWithText("Select photos").performClick()
        compose.awaitText("Add 0")
        compose.onNodeWithContentDescription("Photo 1").performClick()
        compose.onNodeWithText("Add 1").performClick()
        // A bare "Add" on the photo screen reopens the gallery. There, the photo already in the
        // draft is marked "Added".
        compose.onNodeWithText("Add").performClick()
        compose.awaitText("Add 0")
        compose.onNodeWithContentDescription("Added").performClick()
        // Tapping the added photo selects nothing, and the limit shows as 29: the cap of 30 minus
        // the one photo already in the draft.
        compose.onAllNodesWithText("0/29").assertCountEquals(2)
        compose.onNodeWithContentDescription("Photo 2").performClick()
        compose.onNodeWithText("Add 1").performClick()
        compose.onNodeWithText("Next (2)").assertExists()
    }

    @Test
    fun failedAndEmptyStatesRetryAndImagesComeNewestFirst() {
        media.failQueries = true
        openGalleryWithPermission()
        compose.onNodeWithText("Select photos").performClick()
        compose.awaitText("Unable to load photos")
        media.failQueries = false
        compose.onNodeWithText("Retry").performClick()
        compose.awaitText("No photos found")
        addImages(5, 7, 7)
        compose.onNodeWithText("Retry").performClick()
        compose.awaitText("Add 0")
        val photos = runBlocking { DeviceGalleryRepository(app).loadPhotos() }
        // Dates 5, 7, 7 go to ids 1, 2, 3. The two equal dates come out as id 3 before id 2, so on
        // a tie the higher id comes first.
        assertEquals(listOf(photoUri(3), photoUri(2), photoUri(1)), photos.map { it.uri })
    }
}
