package cc.pridario.app.core.image

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import cc.pridario.app.core.model.EditorPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Decodes the photos behind content URIs through the ContentResolver. Previews are down-sampled
 * and kept in a memory cache bounded by PreviewDecodePolicy.TOTAL_BITMAP_BUDGET_BYTES; export
 * bitmaps are decoded fresh and belong to the caller.
 */
class PhotoBitmapRepository(context: Context) {
    private val resolver: ContentResolver = context.applicationContext.contentResolver

    private val previews = object : LruCache<String, Bitmap>(PreviewDecodePolicy.TOTAL_BITMAP_BUDGET_BYTES.toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    /**
     * The longer side is scaled to maxDimension when the photo is larger. Null when unreadable.
     */
    suspend fun loadPreview(uri: String, maxDimension: Int): Bitmap? = withContext(Dispatchers.IO) {
        val key = "$uri@$maxDimension"
        previews.get(key) ?: runCatching {
            val decoded = decode(uri, maxDimension) ?: return@runCatching null
            val longer = max(decoded.width, decoded.height)
            val preview = if (longer > maxDimension) {
                val scale = maxDimension.toDouble() / longer
                Bitmap.createScaledBitmap(
                    decoded,
                    max(1, (decoded.width * scale).roundToInt()),
                    max(1, (decoded.height * scale).roundToInt()),
                    true,
                ).also { if (it !== decoded) decoded.recycle() }
            } else {
                decoded
            }
            preview.also { previews.put(key, it) }
        }.getOrNull()
    }

    /**
     * Reads the pixel size without decoding the pixels; throws when the URI cannot be read.
     */
    suspend fun readMetadata(uri: String): PhotoMetadata = withContext(Dispatchers.IO) {
        val bounds = readBounds(uri)
        check(bounds.outWidth > 0 && bounds.outHeight > 0) { "Unable to read image size: $uri" }
        PhotoMetadata(bounds.outWidth, bounds.outHeight)
    }

    /**
     * A fresh, uncached bitmap whose longer side stays at least size where the photo has it.
     */
    fun decodeForExport(uri: String, size: Int): Bitmap? = runCatching { decode(uri, size) }.getOrNull()

    fun clearPreviews() {
        previews.evictAll()
    }

    private fun readBounds(uri: String): BitmapFactory.Options {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        checkNotNull(resolver.openInputStream(Uri.parse(uri))).use { BitmapFactory.decodeStream(it, null, bounds) }
        return bounds
    }

    /**
     * Halves the photo while its longer side stays at or above the requested size.
     */
    private fun decode(uri: String, requestedSize: Int): Bitmap? {
        val bounds = readBounds(uri)
        var sampleSize = 1
        while (max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= requestedSize) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return resolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it, null, options) }
    }
}

/**
 * Only width and height come from the metadata, and every other field of the photo is kept.
 */
fun EditorPhoto.withMetadata(metadata: PhotoMetadata): EditorPhoto =
    copy(width = metadata.width, height = metadata.height)
