/*
 * One device image: its MediaStore row id and its content URI string.
 */
package cc.pridario.app.feature.photos

internal data class DeviceGalleryPhoto(
    val id: Long,
    val uri: String,
)
