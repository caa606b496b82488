/*
 * Renders an editor state into a PNG in the app cache, then copies that file into the shared
 * picture collection or hands it to other apps through a send intent. renderToCache must run
 * first: it produces the ExportedPng that saveToGallery and share read. Each of those works only
 * while the cached file exists, and a later render prunes all but the newest earlier files.
 * Drawing happens in logical canvas coordinates on a uniformly scaled canvas, with decoded photos
 * lent through BitmapLease objects whose callbacks recycle them.
 */
package cc.pridario.app.core.export

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import cc.pridario.app.core.image.PhotoBitmapRepository
import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.StandardEditorState
import cc.pridario.app.core.render.BitmapLease
import cc.pridario.app.core.render.CollageRenderer
import cc.pridario.app.core.render.PresentationBackgroundFactory

import java.io.File

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PngExporter {
    suspend fun renderToCache(
        context: Context,
        state: StandardEditorState,
        outputSize: CanvasSize,
        repository: PhotoBitmapRepository,
    ): ExportedPng = withContext(Dispatchers.IO) {
        val width = outputSize.width.toInt()
        val height = outputSize.height.toInt()
        val logicalSize = state.canvasRatio.logicalSize
        // Pixels per logical unit on each axis; e.g. logical 1080 by 1350 exported at 2160 by 2700
        // gives 2.0 on both and passes, while 2160 by 2160 gives 2.0 and 1.6 and throws
        // IllegalArgumentException.
        val scaleX = width / logicalSize.width
        val scaleY = height / logicalSize.height
        require(abs(scaleX - scaleY) < 0.0001) {
            "Export size must have the same aspect ratio as the logical canvas."
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            // Applying scaleX to both axes is valid only because of the aspect check above.
            val canvas = Canvas(bitmap).apply { scale(scaleX.toFloat(), scaleX.toFloat()) }
            // Backdrop photos are decoded at 720 pixels and the backdrop is built with a 540
            // limit; each lease recycles its decoded source.
            val presentationBackground = PresentationBackgroundFactory.createBlurredBackground(
                state = state,
                maxDimension = 540,
            ) { photo, _ ->
                repository.decodeForExport(photo.uri, 720)?.let { source ->
                    BitmapLease(source) { source.recycle() }
                }
            }
            try {
                CollageRenderer.render(
                    canvas = canvas,
                    state = state,
                    bitmapSource = { photo, slotRect ->
                        exportBitmapLease(
                            repository = repository,
                            uri = photo.uri,
                            slot = slotRect,
                            outputScale = scaleX,
                            userScale = photo.transform.scale,
                        )
                    },
                    presentationBackground = presentationBackground,
                )
            } finally {
                // Runs even when rendering throws, so a failed export still frees the backdrop.
                presentationBackground?.recycle()
            }

            val exportDirectory = File(context.cacheDir, "exports").apply { mkdirs() }
            // Keep only the five most recent earlier exports in the cache.
            exportDirectory.listFiles()
                ?.sortedByDescending { it.lastModified() }
                ?.drop(5)
                ?.forEach { it.delete() }
            // Pruning runs before this write, so at most six PNGs remain afterwards; two exports
            // in the same millisecond would share a name.
            val output = File(exportDirectory, "pridario-${System.currentTimeMillis()}.png")
            // PNG is lossless, so quality 100 has no effect; a false result from compress becomes
            // an IllegalStateException.
            output.outputStream().buffered().use { stream ->
                check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) { "PNG compression failed." }
            }
            ExportedPng(output, width, height)
        } finally {
            // The result refers only to the file, so the bitmap is recycled on every path,
            // including failures.
            bitmap.recycle()
        }
    }

    /**
     * Copies the cached PNG into Pictures/Pridario and returns the new MediaStore item's URI.
     */
    suspend fun saveToGallery(context: Context, exportedPng: ExportedPng): Uri = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val displayName = exportedPng.file.name
        // Android 9 and older store a real file path in DATA, so the folder must exist first.
        val legacyDirectory = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pridario").apply {
                mkdirs()
            }
        } else {
            null
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.WIDTH, exportedPng.width)
            put(MediaStore.Images.Media.HEIGHT, exportedPng.height)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Pridario")
                // The item stays hidden from other apps until the copy finishes and the flag is
                // cleared below.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            } else {
                @Suppress("DEPRECATION")
                put(MediaStore.Images.Media.DATA, File(legacyDirectory, displayName).absolutePath)
            }
        }
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val item = resolver.insert(collection, values) ?: error("Unable to create a MediaStore item.")
        try {
            // A null stream raises an error, which the catch turns into deleting the half-made
            // item before rethrowing.
            resolver.openOutputStream(item, "w")?.use { output ->
                exportedPng.file.inputStream().buffered().use { input -> input.copyTo(output) }
            } ?: error("Unable to open the MediaStore output stream.")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val release = ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }
                resolver.update(item, release, null, null)
            }
            item
        } catch (error: Throwable) {
            resolver.delete(item, null, null)
            throw error
        }
    }

    fun share(context: Context, exportedPng: ExportedPng, chooserTitle: String) {
        val intent = buildShareIntent(context, exportedPng)
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }

    /**
     * getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
     * covers the file; ClipData carries the read grant through the chooser.
     */
    fun buildShareIntent(context: Context, exportedPng: ExportedPng): Intent {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.files",
            exportedPng.file,
        )
        return Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            clipData = ClipData.newRawUri("Pridario export", uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Decode size is the slot's longer side in output pixels times the user zoom, clamped to 512
     * through 3072; e.g. a 400 by 300 slot at scale 2.0 and zoom 1.5 asks for 1200, and 100 by 100
     * at 1.0 asks for 512.
     */
    private fun exportBitmapLease(
        repository: PhotoBitmapRepository,
        uri: String,
        slot: CanvasRect,
        outputScale: Double,
        userScale: Double,
    ): BitmapLease? {
        val requiredSize = (max(slot.width, slot.height) * outputScale * userScale).toInt().coerceIn(512, 3_072)
        val bitmap = repository.decodeForExport(uri, requiredSize) ?: return null
        return BitmapLease(bitmap) { bitmap.recycle() }
    }
}
