/*
 * Builds the backdrop bitmap for the blurred presentation style, or returns null when the style is
 * not blurred or there are no photos. It sizes an ARGB bitmap so its longer side matches the
 * requested maximum, never below 96 pixels. It draws a simplified standard-style copy of the
 * collage into it through CollageRenderer. It then blurs the result in place with FastBitmapBlur.
 */
package cc.pridario.app.core.render

import android.graphics.Bitmap
import android.graphics.Canvas
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PhotoTransform
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.model.StandardEditorState
import kotlin.math.max
import kotlin.math.roundToInt

object PresentationBackgroundFactory {
    fun createBlurredBackground(
        state: StandardEditorState,
        maxDimension: Int,
        bitmapSource: CollageBitmapSource,
    ): Bitmap? {
        if (state.presentationStyle != PresentationStyle.BLURRED || state.photos.isEmpty()) return null

        val logicalSize = state.canvasRatio.logicalSize
        // Pixels per logical unit, taken from the longer logical side, so aspect ratio is kept; a
        // 1000x800 canvas with maxDimension 1200 gives scale 1.2 and a 1200x960 bitmap, while
        // maxDimension 50 is raised to 96, giving 96x77.
        val scale = maxOf(96, maxDimension).toDouble() / maxOf(logicalSize.width, logicalSize.height)
        val outputWidth = max(1, (logicalSize.width * scale).roundToInt())
        val outputHeight = max(1, (logicalSize.height * scale).roundToInt())

        val backgroundBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
        val backgroundCanvas = Canvas(backgroundBitmap).apply {
            // Maps logical coordinates onto the bitmap so the renderer can draw in logical units.
            scale((outputWidth / logicalSize.width).toFloat(), (outputHeight / logicalSize.height).toFloat())
        }
        // The backdrop is the collage itself drawn in the standard style, then blurred.
        val backgroundState = if (state.layoutId == LayoutId.SINGLE) {
            // A single layout becomes a full-bleed copy of only the first photo, with its
            // transform reset and no gap, padding, corner radius or frame.
            state.copy(
                photos = state.photos.take(1).map { photo ->
                    photo.copy(transform = PhotoTransform())
                },
                gap = 0.0,
                padding = 0.0,
                imageRadius = 0.0,
                photoFrameWidth = 0.0,
                presentationStyle = PresentationStyle.STANDARD,
            )
        } else {
            // Other layouts keep their geometry and lose only the photo frame.
            state.copy(
                photoFrameWidth = 0.0,
                presentationStyle = PresentationStyle.STANDARD,
            )
        }
        CollageRenderer.drawStandardContent(backgroundCanvas, backgroundState, bitmapSource)

        // Converts the logical blur amount to pixels and clamps it to 1..24, so blur 10 at scale
        // 1.2 gives 12 and blur 40 gives 24.
        val blurRadius = (state.presentationBlur * scale).roundToInt().coerceIn(1, 24)
        return FastBitmapBlur.blurInPlace(backgroundBitmap, blurRadius, 3)
    }
}
