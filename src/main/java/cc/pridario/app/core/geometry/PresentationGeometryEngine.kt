/*
 * Works out where photo content sits on the logical canvas for each presentation style. STANDARD
 * uses the whole canvas, and BLURRED uses a centered rect fitted to the content aspect. Every
 * other style gets a padded frame, with a wider mat and a caption band on one side when the frame
 * is CLASSIC. The state overload derives the canvas size and content aspect, then delegates to the
 * parameter overload. photoRects then rescales LayoutEngine's full-canvas positions into that
 * content rect.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PhotoFrameDirection
import cc.pridario.app.core.model.PhotoFrameStyle
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.model.StandardEditorState

object PresentationGeometryEngine {
    fun calculate(state: StandardEditorState): PresentationGeometry {
        val canvasSize = state.canvasRatio.logicalSize
        return calculate(
            canvasSize = canvasSize,
            style = state.presentationStyle,
            inset = state.presentationInset,
            frameWidth = state.photoFrameWidth,
            largeWidth = state.photoFrameLargeWidth,
            frameStyle = state.photoFrameStyle,
            frameDirection = state.photoFrameDirection,
            contentAspect = contentAspect(state, canvasSize),
        )
    }

    fun calculate(
        canvasSize: CanvasSize,
        style: PresentationStyle,
        inset: Double,
        frameWidth: Double,
        largeWidth: Double,
        frameStyle: PhotoFrameStyle,
        frameDirection: PhotoFrameDirection,
        contentAspect: Double,
    ): PresentationGeometry {
        // STANDARD ignores inset, frame widths and aspect, so the content fills the canvas
        // exactly.
        if (style == PresentationStyle.STANDARD) return PresentationGeometry(contentRect = canvasSize.asRect())

        // A NaN, infinite, zero or negative aspect falls back to the canvas aspect, so fitAspect
        // always receives a positive finite ratio.
        val aspect = contentAspect.takeIf { it.isFinite() && it > 0.0 } ?: canvasSize.width / canvasSize.height
        if (style == PresentationStyle.BLURRED) {
            // The inset is removed from every side, and each dimension is clamped to 1 so an
            // oversized inset still leaves a positive area. Example: a 1000x1000 canvas with inset
            // 50 and aspect 1.5 fits 900x600 at (50, 200).
            val fitted = fitAspect(
                width = (canvasSize.width - inset * 2).coerceAtLeast(1.0),
                height = (canvasSize.height - inset * 2).coerceAtLeast(1.0),
                aspect = aspect,
            )
            return PresentationGeometry(
                CanvasRect(
                    x = (canvasSize.width - fitted.width) / 2.0,
                    y = (canvasSize.height - fitted.height) / 2.0,
                    width = fitted.width,
                    height = fitted.height,
                ),
            )
        }

        // This is the smallest content extent the classic mat may leave: 12% of the shorter canvas
        // side, and never below 64.
        val minimumContent = maxOf(minOf(canvasSize.width, canvasSize.height) * 0.12, 64.0)
        // The frame width is clamped to 0 through 22% of the shorter side, so a 1000x800 canvas
        // caps the padding at 176.
        val padding = frameWidth.coerceIn(0.0, minOf(canvasSize.width, canvasSize.height) * 0.22)
        // The classic frame widens the side facing the frame direction, leaving room for the content.
        val matSize = if (frameStyle == PhotoFrameStyle.CLASSIC) {
            // The cap is the canvas extent along the frame direction's axis, minus the opposite
            // padding and minimumContent. Example: height 1000, padding 40 and minimum 120 cap the
            // mat at 840. The maxOf below keeps the upper bound at or above padding, so coerceIn
            // does not throw on small canvases.
            val maximumVisiblePadding = if (frameDirection == PhotoFrameDirection.TOP || frameDirection == PhotoFrameDirection.BOTTOM) {
                canvasSize.height - padding - minimumContent
            } else {
                canvasSize.width - padding - minimumContent
            }
            largeWidth.coerceIn(padding, maxOf(maximumVisiblePadding, padding))
        } else {
            padding
        }
        // Only the side named by frameDirection takes matSize. For non-classic frames matSize
        // equals padding, so all four sides match.
        val top = if (frameDirection == PhotoFrameDirection.TOP) matSize else padding
        val right = if (frameDirection == PhotoFrameDirection.RIGHT) matSize else padding
        val bottom = if (frameDirection == PhotoFrameDirection.BOTTOM) matSize else padding
        val left = if (frameDirection == PhotoFrameDirection.LEFT) matSize else padding
        val contentWidth = (canvasSize.width - left - right).coerceAtLeast(1.0)
        val contentHeight = (canvasSize.height - top - bottom).coerceAtLeast(1.0)
        val contentRect = CanvasRect(left, top, contentWidth, contentHeight)
        // Only CLASSIC frames get a caption band, and it fills the mat side between the content
        // and the canvas edge.
        val captionRect = if (frameStyle == PhotoFrameStyle.CLASSIC) captionRect(
            canvasSize = canvasSize,
            contentRect = contentRect,
            direction = frameDirection,
        ) else null
        // The final argument is -90 for LEFT, 90 for RIGHT and 0 for TOP or BOTTOM.
        return PresentationGeometry(
            contentRect,
            canvasSize.asRect(),
            captionRect,
            when (frameDirection) {
                PhotoFrameDirection.LEFT -> -90f
                PhotoFrameDirection.RIGHT -> 90f
                PhotoFrameDirection.TOP,
                PhotoFrameDirection.BOTTOM,
                -> 0f
            },
        )
    }

    fun photoRects(state: StandardEditorState): List<CanvasRect> {
        val canvasSize = state.canvasRatio.logicalSize
        val baseRects = LayoutEngine.calculatePositions(
            layoutId = state.layoutId,
            containerSize = canvasSize,
            gap = state.gap,
            padding = state.padding,
            imageCount = state.photos.size,
        )
        // Under STANDARD the layout positions already cover the canvas, so they are returned
        // unchanged.
        if (state.presentationStyle == PresentationStyle.STANDARD) return baseRects

        val geometry = calculate(state)
        // A SINGLE layout takes the content rect itself, because its aspect may follow the photo
        // or the presentation ratio rather than the canvas.
        if (state.layoutId == LayoutId.SINGLE) return listOf(geometry.contentRect)

        return baseRects.map { rect -> mapRect(rect, canvasSize, geometry.contentRect) }
    }

    /**
     * Positions and sizes are mapped linearly by their fraction of the source. Example: x=500 and
     * width 200 on a 1000-wide source, into a target at x=100 with width 800, give x=500 and width
     * 160.
     */
    fun mapRect(rect: CanvasRect, sourceSize: CanvasSize, target: CanvasRect): CanvasRect =
        CanvasRect(
            x = target.x + rect.x / sourceSize.width * target.width,
            y = target.y + rect.y / sourceSize.height * target.height,
            width = rect.width / sourceSize.width * target.width,
            height = rect.height / sourceSize.height * target.height,
        )

    /**
     * Only the SINGLE layout follows the presentation ratio, then the first photo's dimensions
     * when it has them, and finally the canvas aspect.
     */
    private fun contentAspect(state: StandardEditorState, canvasSize: CanvasSize): Double {
        if (state.layoutId != LayoutId.SINGLE) return canvasSize.width / canvasSize.height
        state.presentationRatio.aspect?.let { return it }
        val firstPhoto = state.photos.firstOrNull()?.takeIf { it.hasDimensions }
        return firstPhoto?.let { it.width.toDouble() / it.height } ?: canvasSize.width / canvasSize.height
    }

    /**
     * This returns the largest size with the given aspect inside the box. A box wider than the
     * aspect is limited by its height, otherwise by its width.
     */
    private fun fitAspect(width: Double, height: Double, aspect: Double): CanvasSize {
        return if (width / height > aspect) {
            CanvasSize(aspect * height, height)
        } else {
            CanvasSize(width, width / aspect)
        }
    }

    /**
     * Each band spans the full canvas edge, from that edge up to the content rect.
     */
    private fun captionRect(
        canvasSize: CanvasSize,
        contentRect: CanvasRect,
        direction: PhotoFrameDirection,
    ): CanvasRect =
        when (direction) {
            PhotoFrameDirection.TOP -> CanvasRect(0.0, 0.0, canvasSize.width, contentRect.y)
            PhotoFrameDirection.BOTTOM -> CanvasRect(
                0.0,
                contentRect.bottom,
                canvasSize.width,
                canvasSize.height - contentRect.bottom,
            )
            PhotoFrameDirection.LEFT -> CanvasRect(0.0, 0.0, contentRect.x, canvasSize.height)
            PhotoFrameDirection.RIGHT -> CanvasRect(
                contentRect.right,
                0.0,
                canvasSize.width - contentRect.right,
                canvasSize.height,
            )
        }

    private fun CanvasSize.asRect(): CanvasRect = CanvasRect(0.0, 0.0, width, height)
}
