/*
 * Pixel width and height of a photo, read from decoded bounds.
 */
package cc.pridario.app.core.image

data class PhotoMetadata(
    val width: Int,
    val height: Int,
)
