/*
 * Draws the editor state onto a Canvas in logical coordinates, clipped to the canvas's rounded
 * corners. render picks one of three presentation styles: a plain collage; a collage card over a
 * cover-fitted background (or a flat color) with a dimming overlay and a shadow; or a framed card
 * with an optional caption. Each photo is drawn through a lease from the CollageBitmapSource, and
 * that lease is released in a finally block after the draw. Slot rectangles come from
 * LayoutEngine, the card rectangle and caption band from PresentationGeometryEngine, and per-photo
 * placement from ImageTransformEngine. Every save is paired with a restore, so the caller's matrix
 * and clip are left unchanged.
 */
package cc.pridario.app.core.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import cc.pridario.app.core.geometry.ImageTransformEngine
import cc.pridario.app.core.geometry.LayoutEngine
import cc.pridario.app.core.geometry.PresentationGeometryEngine
import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PhotoFrameCaptionStyle
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.model.StandardEditorState
import java.util.Locale
import kotlin.math.min

object CollageRenderer {
    /**
     * All coordinates come from the logical size in state.canvasRatio, so any scaling to pixels
     * must already be set on the canvas. presentationBackground is read only for BLURRED, and
     * there a null or recycled bitmap falls back to the flat background color.
     */
    fun render(
        canvas: Canvas,
        state: StandardEditorState,
        bitmapSource: CollageBitmapSource,
        presentationBackground: Bitmap? = null,
    ) {
        val size = state.canvasRatio.logicalSize
        val clipPath = roundedPath(
            rect = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()),
            radius = state.canvasRadius.toFloat(),
        )
        // The save comes before the clip so that the final restore removes the rounded-corner clip
        // for the caller.
        canvas.save()
        canvas.clipPath(clipPath)
        when (state.presentationStyle) {
            PresentationStyle.STANDARD -> drawStandardContent(canvas, state, bitmapSource)
            PresentationStyle.BLURRED -> drawBlurredPresentation(
                canvas,
                state,
                bitmapSource,
                presentationBackground,
            )
            PresentationStyle.PHOTO_FRAME -> drawPhotoFramePresentation(
                canvas,
                state,
                bitmapSource,
            )
        }
        canvas.restore()
    }

    /**
     * Fills the whole logical area with the background color, then draws photo i into slot i.
     * Slots beyond the photo list stay empty, and photos beyond the slot list are not drawn.
     * drawPresentationForeground also calls this under a translate and scale, so it works only in
     * logical size and never reads the canvas bounds.
     */
    fun drawStandardContent(
        canvas: Canvas,
        state: StandardEditorState,
        bitmapSource: CollageBitmapSource,
    ) {
        val size = state.canvasRatio.logicalSize
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = state.backgroundArgb
        }
        canvas.drawRect(
            0f,
            0f,
            size.width.toFloat(),
            size.height.toFloat(),
            backgroundPaint,
        )
        val slots = LayoutEngine.calculatePositions(
            layoutId = state.layoutId,
            containerSize = size,
            gap = state.gap,
            padding = state.padding,
            imageCount = state.photos.size,
        )
        slots.forEachIndexed { index, slot ->
            val photo = state.photos.getOrNull(index) ?: return@forEachIndexed
            drawPhotoFromSource(canvas, bitmapSource, photo, slot, state.imageRadius.toFloat())
        }
    }

    /**
     * The background bitmap is drawn as given, cover-fitted to the full canvas; this method
     * applies no blur itself.
     */
    private fun drawBlurredPresentation(
        canvas: Canvas,
        state: StandardEditorState,
        bitmapSource: CollageBitmapSource,
        background: Bitmap?,
    ) {
        val size = state.canvasRatio.logicalSize

        // A recycled bitmap cannot be drawn, so it is treated the same as a missing one.
        if (background != null && !background.isRecycled) {
            drawBitmapCover(
                canvas,
                background,
                CanvasRect(0.0, 0.0, size.width, size.height),
            )
        } else {
            canvas.drawColor(state.backgroundArgb)
        }

        // An overlay of 0 or below skips the dimming rectangle entirely.
        if (state.presentationOverlay > 0) {
            // presentationOverlay is a percentage, clamped to 0..100 and mapped to 0..255 alpha;
            // for example, 40 gives (0.4 * 255).toInt() = 102.
            val alpha = ((state.presentationOverlay.coerceIn(0.0, 100.0) / 100.0) * 255.0).toInt()
            canvas.drawRect(
                0f,
                0f,
                size.width.toFloat(),
                size.height.toFloat(),
                Paint().apply {
                    color = 0xFF0F172A.toInt()
                    // Setting alpha after color replaces the color's own alpha with the overlay
                    // value.
                    this.alpha = alpha
                },
            )
        }
        drawPresentationForeground(canvas, state, bitmapSource, withShadow = true)
    }

    /**
     * Fills the frame color, draws the card without a shadow, then draws the caption on top. The
     * caption appears only when it is enabled, non-blank and the geometry provides a caption band.
     * Geometry is computed here separately from the call inside drawPresentationForeground.
     */
    private fun drawPhotoFramePresentation(
        canvas: Canvas,
        state: StandardEditorState,
        bitmapSource: CollageBitmapSource,
    ) {
        canvas.drawColor(state.photoFrameColor.argb)
        drawPresentationForeground(canvas, state, bitmapSource, withShadow = false)
        val geometry = PresentationGeometryEngine.calculate(state)
        if (
            state.photoFrameCaptionEnabled &&
            state.photoFrameCaption.isNotBlank() &&
            geometry.captionRect != null
        ) {
            drawCaption(canvas, geometry.captionRect, geometry.captionRotationDegrees, state)
        }
    }

    /**
     * Draws the card at geometry.contentRect: an optional shadowed rounded rectangle first, then a
     * clipped white fill and the photos. SINGLE draws the first photo straight into the card rect
     * with cover fitting. Other layouts redraw the whole standard collage scaled into the card.
     */
    private fun drawPresentationForeground(
        canvas: Canvas,
        state: StandardEditorState,
        bitmapSource: CollageBitmapSource,
        withShadow: Boolean,
    ) {
        val geometry = PresentationGeometryEngine.calculate(state)
        val rect = geometry.contentRect
        val drawRect = rect.asRectF()
        // Negative radii become 0, and this one radius rounds the shadow, the clip and the single
        // photo.
        val radius = state.imageRadius.toFloat().coerceAtLeast(0f)

        if (withShadow) {
            val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFEFEFE.toInt()
                // The shadow has a blur of 34 and an 18-unit downward offset; the rectangle that
                // casts it is later painted over by the card fill.
                setShadowLayer(34f, 0f, 18f, 0x57111D2A)
            }
            canvas.drawRoundRect(drawRect, radius, radius, shadowPaint)
            shadowPaint.clearShadowLayer()
        }

        // The outer save scopes the card clip, while the inner save in the non-single branch
        // scopes only the translate and scale.
        canvas.save()
        canvas.clipPath(roundedPath(drawRect, radius))
        canvas.drawColor(0xFFFEFEFE.toInt())
        if (state.layoutId == LayoutId.SINGLE) {
            val photo = state.photos.firstOrNull()
            if (photo != null) {
                drawPhotoFromSource(canvas, bitmapSource, photo, rect, radius)
            }
        } else {
            val size = state.canvasRatio.logicalSize
            canvas.save()
            canvas.translate(rect.x.toFloat(), rect.y.toFloat())
            // Independent factors map the logical canvas onto the card. A 1000x1000 logical size
            // in an 800x600 card gives 0.8 and 0.6, so the aspect changes whenever the card's
            // shape differs from the canvas.
            canvas.scale(
                (rect.width / size.width).toFloat(),
                (rect.height / size.height).toFloat(),
            )
            // Its background rectangle is drawn over the white card fill drawn above.
            drawStandardContent(canvas, state, bitmapSource)
            canvas.restore()
        }
        canvas.restore()
    }

    /**
     * A null lease skips the photo completely, including the placeholder. The lease is released
     * even if drawing throws, so the source always gets its bitmap back.
     */
    private fun drawPhotoFromSource(
        canvas: Canvas,
        bitmapSource: CollageBitmapSource,
        photo: EditorPhoto,
        slot: CanvasRect,
        radius: Float,
    ) {
        val lease = bitmapSource.acquire(photo, slot) ?: return
        try {
            drawPhoto(canvas, lease.bitmap, photo, slot, radius)
        } finally {
            lease.release()
        }
    }

    /**
     * The cover destination comes back relative to the slot origin, already shifted by the user's
     * offset and scale, and is moved into canvas space by adding slot.x and slot.y. The rounded
     * slot clip crops any overflow, and the placeholder fill shows wherever the moved image leaves
     * the slot uncovered.
     */
    private fun drawPhoto(
        canvas: Canvas,
        bitmap: Bitmap,
        photo: EditorPhoto,
        slot: CanvasRect,
        radius: Float,
    ) {
        val cover = ImageTransformEngine.calculateCover(
            imageWidth = bitmap.width.toDouble(),
            imageHeight = bitmap.height.toDouble(),
            slotWidth = slot.width,
            slotHeight = slot.height,
            offsetX = photo.transform.offsetX,
            offsetY = photo.transform.offsetY,
            userScale = photo.transform.scale,
        ).destination
        val slotRect = slot.asRectF()
        val destination = RectF(
            (slot.x + cover.x).toFloat(),
            (slot.y + cover.y).toFloat(),
            (slot.x + cover.right).toFloat(),
            (slot.y + cover.bottom).toFloat(),
        )
        val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFF2F4F7.toInt()
        }
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.save()
        canvas.clipPath(roundedPath(slotRect, radius))
        canvas.drawRect(slotRect, placeholderPaint)
        canvas.drawBitmap(bitmap, null, destination, bitmapPaint)
        canvas.restore()
    }

    /**
     * Uses the same cover placement as drawPhoto but with no user transform, no clip and no
     * placeholder. The bitmap can extend past the slot and is bounded only by the clip set in
     * render.
     */
    private fun drawBitmapCover(
        canvas: Canvas,
        bitmap: Bitmap,
        slot: CanvasRect,
    ) {
        val cover = ImageTransformEngine.calculateCover(
            imageWidth = bitmap.width.toDouble(),
            imageHeight = bitmap.height.toDouble(),
            slotWidth = slot.width,
            slotHeight = slot.height,
        ).destination
        val destination = RectF(
            (slot.x + cover.x).toFloat(),
            (slot.y + cover.y).toFloat(),
            (slot.x + cover.right).toFloat(),
            (slot.y + cover.bottom).toFloat(),
        )
        val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(bitmap, null, destination, bitmapPaint)
    }

    /**
     * Draws the caption one code point at a time so letter spacing can be added between glyphs by
     * hand. The text is centered in rect and rotated about its center.
     */
    private fun drawCaption(
        canvas: Canvas,
        rect: CanvasRect,
        rotationDegrees: Float,
        state: StandardEditorState,
    ) {
        // heightRatio caps the text size as a fraction of the band thickness, and spacingRatio
        // sets the gap between characters as a fraction of the final text size.
        val preset = when (state.photoFrameCaptionStyle) {
            PhotoFrameCaptionStyle.BRAND -> CaptionPreset(
                weight = Typeface.BOLD,
                italic = true,
                spacingRatio = 0.28f,
                uppercase = true,
                heightRatio = 0.38f,
            )
            PhotoFrameCaptionStyle.SIMPLE -> CaptionPreset(
                weight = Typeface.NORMAL,
                italic = false,
                spacingRatio = 0.08f,
                uppercase = false,
                heightRatio = 0.34f,
            )
            PhotoFrameCaptionStyle.DATE -> CaptionPreset(
                weight = Typeface.NORMAL,
                italic = false,
                spacingRatio = 0.18f,
                uppercase = true,
                heightRatio = 0.28f,
            )
        }
        // Locale.ROOT keeps uppercasing the same whatever the device language is.
        val raw = state.photoFrameCaption.trim().let { value ->
            if (preset.uppercase) value.uppercase(Locale.ROOT) else value
        }
        // If nothing is left after trimming, no caption is drawn.
        if (raw.isEmpty()) return
        // Splitting by code point keeps each surrogate pair together as one drawn string.
        val chars = raw.codePoints()
            .toArray()
            .map { String(Character.toChars(it)) }
        // Only exactly 0 degrees counts as horizontal. Any other rotation takes the rect's height
        // as the text length and its width as the thickness.
        val horizontal = rotationDegrees == 0f
        // Length available along the text direction and the band thickness across it.
        val lineLength = if (horizontal) rect.width else rect.height
        val lineThickness = if (horizontal) rect.height else rect.width
        // A margin equal to the frame width, capped at 8% of the line length, is kept at both
        // ends. Length 1000 with frame width 40 leaves 1000 - 80 = 920; frame width 120 is capped
        // to 80 and leaves 840. The result is never below 1.
        val maxWidth =
            (lineLength - min(state.photoFrameWidth, lineLength * 0.08) * 2).coerceAtLeast(1.0)
                .toFloat()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = state.photoFrameTextColor.argb
            textAlign = Paint.Align.LEFT
        }
        // The requested size is used unless the band is too thin; a 100-unit band with BRAND
        // (0.38) caps it at 38.
        var textSize = min(state.photoFrameCaptionSize, lineThickness * preset.heightRatio)
            .toFloat()
        var letterSpacing = textSize * preset.spacingRatio
        val style = when {
            preset.weight == Typeface.BOLD && preset.italic -> Typeface.BOLD_ITALIC
            preset.weight == Typeface.BOLD -> Typeface.BOLD
            preset.italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        // Shrinks the text by 1 until the spaced width fits maxWidth, stopping once the size is 10
        // or below. At that floor the text is drawn even if it is still wider than maxWidth.
        // Spacing is recomputed on each step because it scales with the size.
        while (true) {
            paint.textSize = textSize
            paint.typeface = Typeface.create(Typeface.SANS_SERIF, style)
            letterSpacing = textSize * preset.spacingRatio
            if (measureLetterSpacedText(paint, chars, letterSpacing) <= maxWidth || textSize <= 10f) {
                break
            }
            textSize -= 1f
        }
        val drawableWidth = measureLetterSpacedText(paint, chars, letterSpacing)
        val metrics = paint.fontMetrics
        // Half of ascent plus descent centers the glyphs vertically on the origin, which after the
        // translate is the center of the rect.
        val baseline = -(metrics.ascent + metrics.descent) / 2f

        canvas.save()
        canvas.translate(
            (rect.x + rect.width / 2.0).toFloat(),
            (rect.y + rect.height / 2.0).toFloat(),
        )
        // Rotating about the rect center keeps a turned caption centered in the same band.
        canvas.rotate(rotationDegrees)
        // Starting at minus half the spaced width centers the run. Each glyph's advance plus
        // letterSpacing moves the cursor, with no spacing after the last glyph, which matches
        // measureLetterSpacedText.
        var cursor = -drawableWidth / 2f
        chars.forEachIndexed { index, char ->
            canvas.drawText(char, cursor, baseline, paint)
            cursor += paint.measureText(char)
            if (index < chars.lastIndex) cursor += letterSpacing
        }
        canvas.restore()
    }

    /**
     * Sums each string's advance and adds one spacing per gap. Three glyphs of width 10 with
     * spacing 2 give 30 + 2 * 2 = 34, and an empty list gives 0.
     */
    private fun measureLetterSpacedText(
        paint: Paint,
        characters: List<String>,
        letterSpacing: Float,
    ): Float = characters.sumOf { paint.measureText(it).toDouble() }.toFloat() +
        (characters.size - 1).coerceAtLeast(0) * letterSpacing

    /**
     * weight holds a Typeface style constant, which is combined with italic to choose the typeface
     * style.
     */
    private data class CaptionPreset(
        val weight: Int,
        val italic: Boolean,
        val spacingRatio: Float,
        val uppercase: Boolean,
        val heightRatio: Float,
    )

    /**
     * A negative radius is clamped to 0, which gives a plain rectangle; the same value rounds both
     * axes.
     */
    private fun roundedPath(
        rect: RectF,
        radius: Float,
    ): Path = Path().apply {
        val safeRadius = radius.coerceAtLeast(0f)
        addRoundRect(rect, safeRadius, safeRadius, Path.Direction.CW)
    }

    /**
     * Converts using right and bottom because RectF stores edges, not a size.
     */
    private fun CanvasRect.asRectF(): RectF = RectF(
        x.toFloat(),
        y.toFloat(),
        right.toFloat(),
        bottom.toFloat(),
    )
}
