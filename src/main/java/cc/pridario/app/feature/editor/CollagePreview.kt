/*
 * Draws a live preview of the editor state on a Compose Canvas. The logical canvas is scaled to
 * fill the available width, and the user can tap a photo slot or long-press and drag one slot onto
 * another to swap them. Preview bitmaps are loaded asynchronously for each photo URI, at a size
 * chosen from the photo count. When the style is blurred, a background bitmap is built from those
 * bitmaps off the main thread. Touch positions are converted from display pixels to logical canvas
 * coordinates and hit-tested against the slot rectangles, and two remembered ints hold drag state,
 * with -1 meaning no slot.
 */
package cc.pridario.app.feature.editor

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import cc.pridario.app.core.geometry.PresentationGeometryEngine
import cc.pridario.app.core.image.PreviewDecodePolicy
import cc.pridario.app.core.image.LocalPhotoBitmapRepository
import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PhotoTransform
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.model.StandardEditorState
import cc.pridario.app.core.render.BitmapLease
import cc.pridario.app.core.render.CollageRenderer
import cc.pridario.app.core.render.PresentationBackgroundFactory
import cc.pridario.app.ui.theme.PridarioPink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Slot indexes passed to the callbacks are positions in the list from
 * PresentationGeometryEngine.photoRects. onSwapPhotos is read through rememberUpdatedState, so the
 * drag handler still calls the newest lambda even though its pointerInput block only restarts when
 * positions or logicalSize change.
 */
@Composable
fun CollagePreview(
    state: StandardEditorState,
    modifier: Modifier = Modifier,
    interactive: Boolean = true,
    onPhotoTap: (Int) -> Unit = {},
    onSwapPhotos: (Int, Int) -> Unit = { _, _ -> },
) {
    val photoRepository = LocalPhotoBitmapRepository.current
    val haptics = LocalHapticFeedback.current
    val currentOnSwapPhotos by rememberUpdatedState(onSwapPhotos)

    val logicalSize = state.canvasRatio.logicalSize

    // Slot rectangles are recomputed whenever state compares unequal to the previous one.
    val positions = remember(state) { PresentationGeometryEngine.photoRects(state) }
    val previewMaxDim = remember(state.photos.size) { PreviewDecodePolicy.maxDimension(state.photos.size) }
    // Loading restarts when the URI list or the decode size changes, including when the same URIs
    // are only reordered.
    val bitmaps by produceState(
        initialValue = emptyMap<String, Bitmap>(),
        state.photos.map { it.uri },
        previewMaxDim,
    ) {
        // After each successful load, a fresh immutable copy is published so the preview fills in
        // photo by photo. URIs whose load returns null stay absent, so the bitmap lambdas below
        // yield null for them.
        val loaded = mutableMapOf<String, Bitmap>()
        state.photos.forEach { photo ->
            val bitmap = photoRepository.loadPreview(photo.uri, maxDimension = previewMaxDim)
            if (bitmap != null) {
                loaded[photo.uri] = bitmap
                value = loaded.toMap()
            }
        }
    }
    // Seed state for the blurred background only; the single layout ignores per-photo transforms.
    val previewState = remember(state) {
        state.copy(
            photos = if (state.layoutId == LayoutId.SINGLE) {
                state.photos.map { photo -> photo.copy(transform = PhotoTransform()) }
            } else {
                state.photos
            },
        )
    }

    // If the style is not blurred, or no bitmap has loaded yet, the block leaves value untouched,
    // so any earlier background stays in place.
    val background by produceState<Bitmap?>(initialValue = null, previewState, bitmaps) {
        if (previewState.presentationStyle == PresentationStyle.BLURRED && bitmaps.isNotEmpty()) {
            value = withContext(Dispatchers.Default) {
                PresentationBackgroundFactory.createBlurredBackground(
                    state = previewState,
                    maxDimension = 420,
                ) { photo, _ ->
                    bitmaps[photo.uri]?.let(::BitmapLease)
                }
            }
        }
    }
    // Capturing a local means onDispose recycles exactly the bitmap this effect was keyed on. That
    // happens when a new background replaces it or when the preview leaves composition.
    val backgroundToDispose = background
    DisposableEffect(backgroundToDispose) {
        onDispose { backgroundToDispose?.recycle() }
    }

    // dragTarget also drives the highlight drawn in the Canvas, so it must return to -1 when a
    // drag ends or is cancelled.
    var dragSource by remember { mutableIntStateOf(-1) }
    var dragTarget by remember { mutableIntStateOf(-1) }

    val gestureModifier = if (interactive) {
        modifier
            .fillMaxWidth()
            .aspectRatio((logicalSize.width / logicalSize.height).toFloat())
            .pointerInput(positions, logicalSize) {
                detectTapGestures { pos ->
                    val logical = toLogical(pos, size.width, size.height, logicalSize.width, logicalSize.height)
                    val slot = findSlot(logical, positions)
                    if (slot >= 0) onPhotoTap(slot)
                }
            }
            .pointerInput(positions, logicalSize) {
                detectDragGesturesAfterLongPress(
                    onDragStart = { pos ->
                        val logical = toLogical(pos, size.width, size.height, logicalSize.width, logicalSize.height)
                        dragSource = findSlot(logical, positions)
                        dragTarget = dragSource
                        if (dragSource >= 0) haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onDragEnd = {
                        if (dragSource >= 0 && dragTarget >= 0 && dragSource != dragTarget) {
                            currentOnSwapPhotos(dragSource, dragTarget)
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        dragSource = -1
                        dragTarget = -1
                    },
                    onDragCancel = {
                        dragSource = -1
                        dragTarget = -1
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        dragTarget = findSlot(
                            toLogical(change.position, size.width, size.height, logicalSize.width, logicalSize.height),
                            positions,
                        )
                    },
                )
            }
    } else {
        modifier
            .fillMaxWidth()
            .aspectRatio((logicalSize.width / logicalSize.height).toFloat())
    }

    Canvas(modifier = gestureModifier) {
        // Logical units map to pixels per axis; for example, 1080 logical units drawn into 540 px
        // gives a scale of 0.5.
        val scaleX = size.width / logicalSize.width.toFloat()
        val scaleY = size.height / logicalSize.height.toFloat()
        // save and restore confine the scale to the renderer's drawing. The highlight below is
        // drawn in pixel coordinates by multiplying the rectangle by the same factors.
        drawContext.canvas.nativeCanvas.save()
        drawContext.canvas.nativeCanvas.scale(scaleX, scaleY)
        CollageRenderer.render(
            canvas = drawContext.canvas.nativeCanvas,
            state = state,
            bitmapSource = { photo, _ -> bitmaps[photo.uri]?.let(::BitmapLease) },
            presentationBackground = background,
        )
        drawContext.canvas.nativeCanvas.restore()

        if (dragTarget >= 0) {
            // getOrNull returns null for an index outside the current list, and then no outline is
            // drawn.
            val rect = positions.getOrNull(dragTarget)
            if (rect != null) {
                drawRoundRect(
                    color = PridarioPink,
                    topLeft = Offset((rect.x * scaleX).toFloat(), (rect.y * scaleY).toFloat()),
                    size = Size((rect.width * scaleX).toFloat(), (rect.height * scaleY).toFloat()),
                    cornerRadius = CornerRadius(10f, 10f),
                    style = Stroke(width = 5f),
                )
            }
        }
    }
}

/**
 * Edges are inclusive and the first match wins, so a point on a shared border belongs to the lower
 * index. The function returns -1 when no rectangle contains the point.
 */
private fun findSlot(point: Offset, positions: List<CanvasRect>): Int {
    positions.forEachIndexed { index, rect ->
        if (point.x >= rect.x && point.x <= rect.right &&
            point.y >= rect.y && point.y <= rect.bottom
        ) return index
    }
    return -1
}

/**
 * This is a proportional map per axis; for example, x = 270 in a 540 px wide view with a logical
 * width of 1080 gives 540.
 */
private fun toLogical(
    offset: Offset,
    displayWidth: Int,
    displayHeight: Int,
    logicalWidth: Double,
    logicalHeight: Double,
): Offset = Offset(
    x = (offset.x / displayWidth * logicalWidth).toFloat(),
    y = (offset.y / displayHeight * logicalHeight).toFloat(),
)
