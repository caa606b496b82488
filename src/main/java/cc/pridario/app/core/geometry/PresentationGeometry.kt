/*
 * Holds the rectangles for the content, an optional frame and an optional rotated caption.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasRect

data class PresentationGeometry(
    val contentRect: CanvasRect,
    val frameRect: CanvasRect? = null,
    val captionRect: CanvasRect? = null,
    val captionRotationDegrees: Float = 0f,
)
