/*
 * Checks PhotoBitmapRepository on real PNGs that writePhoto puts in a temporary folder, with
 * native graphics so decoded sizes and pixels are real: metadata gives the full size, previews and
 * export decodes come back smaller, previews stay cached until evicted or cleared, and an
 * unreadable file gives null or throws.
 */
package cc.pridario.app.core.image

import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cc.pridario.app.writePhoto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoBitmapRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val repository = PhotoBitmapRepository(ApplicationProvider.getApplicationContext())

    @Test
    fun decodesDownSampledToTheAskedSize() = runBlocking {
        val uri = writePhoto(folder.root, "wide", 1000, 500, Color.RED)
        assertEquals(PhotoMetadata(1000, 500), repository.readMetadata(uri))
        // Asked for 256, the 1000x500 photo comes back 256x128, keeping its 2:1 ratio.
        val preview = repository.loadPreview(uri, 256)!!
        assertEquals(256 to 128, preview.width to preview.height)
        assertEquals(Color.RED, preview.getPixel(10, 10))
        // Asked for 300, export gives 500x250 rather than 300x150, and each call decodes a new
        // bitmap instead of reusing one.
        val export = repository.decodeForExport(uri, 300)!!
        assertEquals(500 to 250, export.width to export.height)
        assertNotSame(export, repository.decodeForExport(uri, 300))
    }

    @Test
    fun previewsStayCachedWithinTheBudgetUntilCleared() = runBlocking {
        // Six 1024×1024 previews take 24 MiB, past the 20 MiB budget, so the oldest is evicted.
        val uris = (0..5).map { writePhoto(folder.root, "big$it", 1024, 1024, Color.BLUE) }
        val first = repository.loadPreview(uris[0], 1024)
        assertSame(first, repository.loadPreview(uris[0], 1024))
        val last = uris.drop(1).map { repository.loadPreview(it, 1024) }.last()
        // A new bitmap for uris[0] shows it was dropped while the five later previews were loaded.
        assertNotSame(first, repository.loadPreview(uris[0], 1024))
        assertSame(last, repository.loadPreview(uris[5], 1024))
        repository.clearPreviews()
        assertNotSame(last, repository.loadPreview(uris[5], 1024))
    }

    @Test
    fun unreadablePhotoGivesNullOrThrows() = runBlocking {
        val missing = "file://${folder.root}/missing.png"
        assertNull(repository.loadPreview(missing, 256))
        assertNull(repository.decodeForExport(missing, 256))
        assertThrows(Exception::class.java) { runBlocking { repository.readMetadata(missing) } }
        // Ending in Unit makes runBlocking, and so the test method, return Unit, as JUnit needs,
        // instead of the assertThrows result.
        Unit
    }
}
