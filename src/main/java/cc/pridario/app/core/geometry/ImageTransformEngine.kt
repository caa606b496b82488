/*
 * Computes how to draw a whole image so that it fully covers a slot while keeping its aspect
 * ratio. It then applies a user zoom and a pan on top of the centred result.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasRect

object ImageTransformEngine {
    fun calculateCover(
        imageWidth: Double,
        imageHeight: Double,
        slotWidth: Double,
        slotHeight: Double,
        offsetX: Double = 0.0,
        offsetY: Double = 0.0,
        userScale: Double = 1.0,
    ): ImageDrawGeometry {
        // Each require throws IllegalArgumentException on a zero or negative value, which also
        // keeps the divisions and the scale below well defined.
        require(imageWidth > 0.0) { "Image width must be positive." }
        require(imageHeight > 0.0) { "Image height must be positive." }
        require(slotWidth > 0.0) { "Slot width must be positive." }
        require(slotHeight > 0.0) { "Slot height must be positive." }
        require(userScale > 0.0) { "User scale must be positive." }

        // The larger ratio makes the image fill both dimensions. For example, a 200x100 image in a
        // 100x100 slot gives ratios 0.5 and 1.0, so it is drawn at 200x100 and overflows
        // horizontally.
        val coverScale = maxOf(slotWidth / imageWidth, slotHeight / imageHeight)
        val drawWidth = imageWidth * coverScale * userScale
        val drawHeight = imageHeight * coverScale * userScale
        // Centring can go negative: in that example drawX is (100 - 200) / 2 = -50. The offset is
        // added in slot units and is not scaled.
        val drawX = (slotWidth - drawWidth) / 2.0 + offsetX
        val drawY = (slotHeight - drawHeight) / 2.0 + offsetY

        return ImageDrawGeometry(
            source = CanvasRect(
                x = 0.0,
                y = 0.0,
                width = imageWidth,
                height = imageHeight,
            ),
            destination = CanvasRect(
                x = drawX,
                y = drawY,
                width = drawWidth,
                height = drawHeight,
            ),
        )
    }
}
