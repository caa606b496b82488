/*
 * Photo referenced by URI, with a transform and pixel size defaulting to 0 by 0.
 */
package cc.pridario.app.core.model

data class EditorPhoto(
    val uri: String,
    val width: Int = 0,
    val height: Int = 0,
    val transform: PhotoTransform = PhotoTransform(),
) {
    /**
     * True only when both sides are positive.
     */
    val hasDimensions: Boolean
        get() = width > 0 && height > 0
}
