/*
 * Holds the image region to draw and the canvas rectangle it is drawn into.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasRect

data class ImageDrawGeometry(
    val source: CanvasRect,
    val destination: CanvasRect,
)
