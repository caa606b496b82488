package cc.pridario.app.core.image

import cc.pridario.app.core.model.EditorPhoto

/**
 * Only width and height come from the metadata, and every other field of the photo is kept.
 */
fun EditorPhoto.withMetadata(metadata: PhotoMetadata): EditorPhoto =
    copy(width = metadata.width, height = metadata.height)
