/*
 * Turns pinch and drag gestures over a crop slot into an updated PhotoTransform draft. On each
 * gesture event the handler reads the current draft from draftState, scales it by the zoom factor
 * and shifts it by the pan. It then passes the result through clampTransform and writes it back,
 * so successive events build on each other.
 */
package cc.pridario.app.feature.editor

import android.graphics.Bitmap

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.core.model.PhotoTransform

internal class CropPhotoGestureHandler(
    private val slotWidth: Double,
    private val slotHeight: Double,
    private val photo: EditorPhoto,
    private val draftState: MutableState<PhotoTransform>,
    private val bitmapState: State<Bitmap?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, _ ->
            val nextScale = (draftState.value.scale * zoom).coerceIn(1.0, 3.0)
            // Pan is converted from pointer-area pixels into slot units
            val next = PhotoTransform(
                offsetX = draftState.value.offsetX + pan.x * slotWidth / size.width,
                offsetY = draftState.value.offsetY + pan.y * slotHeight / size.height,
                scale = nextScale,
            )
            // Until the bitmap has loaded, bitmapState is null, so clamping uses the photo's
            // recorded width and height.
            draftState.value = clampTransform(
                transform = next,
                sourceWidth = bitmapState.value?.width ?: photo.width,
                sourceHeight = bitmapState.value?.height ?: photo.height,
                slotWidth = slotWidth,
                slotHeight = slotHeight,
            )
        }
    }
}
