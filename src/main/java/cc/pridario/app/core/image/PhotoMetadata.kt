package cc.pridario.app.core.image

/**
 * Holds the width and height that withMetadata copies onto an EditorPhoto.
 */
public data class PhotoMetadata(
    public val width: Int,
    public val height: Int,
)
