/*
 * Reads the device's images from MediaStore off the main thread and returns them newest first.
 * Each result row becomes a DeviceGalleryPhoto that holds the row id and a content URI built from
 * that id.
 */
package cc.pridario.app.feature.photos

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeviceGalleryRepository(
    context: Context
) {
    /**
     * Keeps only the application context's resolver, so an Activity passed to the constructor is
     * not retained.
     */
    private val resolver: ContentResolver = context.applicationContext.contentResolver

    suspend fun loadPhotos(): List<DeviceGalleryPhoto> =
        withContext(Dispatchers.IO) {
            val projection =
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_ADDED,
                )
            // On API 29 and above, rows whose IS_PENDING flag is set are excluded, so files still
            // being written do not appear. Older versions lack this column, so no filter is
            // applied there.
            val selection =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    "${MediaStore.Images.Media.IS_PENDING} = 0"
                } else {
                    null
                }
            buildList {
                // If query returns null, the list stays empty. The use call closes the cursor even
                // when reading throws. Rows are sorted by DATE_ADDED descending, and _ID
                // descending breaks ties, so images with the same timestamp keep a stable order.
                resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    null,
                    "${MediaStore.Images.Media.DATE_ADDED} DESC, ${MediaStore.Images.Media._ID} DESC",
                )?.use { cursor ->
                    val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idIndex)
                        this +=
                            DeviceGalleryPhoto(
                                id = id,
                                uri =
                                    ContentUris
                                        .withAppendedId(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            id,
                                        ).toString(),
                            )
                    }
                }
            }
        }
}
