/*
 * Draws a small preview of a layout definition. The definition's id and image count go to
 * LayoutEngine, which returns slot rectangles for the canvas size. Each slot is then painted as a
 * rounded rectangle over a rounded soft pink background.
 */
package cc.pridario.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import cc.pridario.app.core.geometry.LayoutEngine
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.LayoutDefinition
import cc.pridario.app.ui.theme.PridarioSoftPink

@Composable
fun LayoutThumbnail(
    definition: LayoutDefinition,
    modifier: Modifier = Modifier
) {
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(300f / 205f)
            .clip(RoundedCornerShape(10))
            .background(PridarioSoftPink),
    ) {
        // Padding and gap scale with the shorter side, which is the height under the 300:205
        // aspect ratio; at 300×205 px, padding is 12.3 and gap is about 9.2.
        val padding = size.minDimension * 0.06f
        val gap = size.minDimension * 0.045f
        val slots = LayoutEngine.calculatePositions(
            layoutId = definition.id,
            containerSize = CanvasSize(size.width.toDouble(), size.height.toDouble()),
            gap = gap.toDouble(),
            padding = padding.toDouble(),
            imageCount = definition.imageCount,
        )

        // Colors cycle through the four-entry palette by index, so a fifth slot reuses the first
        // color; the gap value doubles as the corner radius.
        slots.forEachIndexed { index, slot ->
            drawRoundRect(
                color = slotColors[index % slotColors.size],
                topLeft = Offset(slot.x.toFloat(), slot.y.toFloat()),
                size = Size(slot.width.toFloat(), slot.height.toFloat()),
                cornerRadius = CornerRadius(gap),
            )
        }
    }
}

private val slotColors = listOf(
    Color(0xFFFFD6E2),
    Color(0xFFFFE5D5),
    Color(0xFFDDF7E6),
    Color(0xFFE1ECFF),
)
