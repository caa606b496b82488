/*
 * Turns a catalog layout definition into the rectangles of its image slots inside a canvas.
 * calculatePositions chooses one of two paths: explicit cells sized by weighted column and row
 * tracks, or a uniform grid filled row by row. Padding is removed from both sides before sizing
 * and added back to each rectangle's origin. Gaps sit only between tracks, never at the outer
 * edges.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.CanvasRatio
import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.LayoutCell
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.data.layout.LayoutCatalog
import kotlin.math.ceil

object LayoutEngine {
    fun calculatePositions(
        layoutId: LayoutId,
        containerSize: CanvasSize,
        gap: Double,
        padding: Double,
        imageCount: Int,
    ): List<CanvasRect> {
        val definition = LayoutCatalog.get(layoutId)
        // Auto-row layouts grow with the images but never drop below the defined count. For
        // example, 7 images with a defined count of 4 give 7 slots. Other layouts ignore
        // imageCount.
        val count = if (definition.autoRows) maxOf(imageCount, definition.imageCount) else definition.imageCount
        // The floor of 1 keeps the available space positive even when the padding exceeds the
        // canvas.
        val availableWidth = maxOf(containerSize.width - padding * 2.0, 1.0)
        val availableHeight = maxOf(containerSize.height - padding * 2.0, 1.0)

        // Cell layouts return at most one rectangle per defined cell, so they can yield fewer than
        // count rectangles.
        if (definition.cells.isNotEmpty()) {
            return calculateCellLayout(
                availableWidth = availableWidth,
                availableHeight = availableHeight,
                gap = gap,
                padding = padding,
                columns = definition.columns,
                rows = definition.rows,
                cells = definition.cells,
                count = count,
                columnWeights = definition.columnWeights,
                rowWeights = definition.rowWeights,
            )
        }

        val rows = if (definition.autoRows) {
            // For example, 7 slots over 3 columns need ceil(2.33) = 3 rows, and the last row holds
            // one slot.
            ceil(count.toDouble() / definition.columns).toInt()
        } else {
            definition.rows
        }

        return calculateGridLayout(
            availableWidth = availableWidth,
            availableHeight = availableHeight,
            gap = gap,
            padding = padding,
            columns = definition.columns,
            rows = rows,
            count = count,
        )
    }

    /**
     * An explicit ratio wins over any layout-specific default size.
     */
    fun defaultCanvasSize(layoutId: LayoutId, canvasRatio: CanvasRatio? = null): CanvasSize {
        if (canvasRatio != null) {
            return canvasRatio.logicalSize
        }

        return when (layoutId) {
            LayoutId.HORIZONTAL -> CanvasSize(1200.0, 400.0)
            LayoutId.VERTICAL -> CanvasSize(600.0, 900.0)
            else -> CanvasSize(1200.0, 1200.0)
        }
    }

    private fun calculateGridLayout(
        availableWidth: Double,
        availableHeight: Double,
        gap: Double,
        padding: Double,
        columns: Int,
        rows: Int,
        count: Int,
    ): List<CanvasRect> {
        // Width 1000 with gap 10 and 3 columns gives (1000 - 20) / 3 ≈ 326.67 per cell.
        val cellWidth = (availableWidth - gap * (columns - 1)) / columns
        val cellHeight = (availableHeight - gap * (rows - 1)) / rows
        val positions = ArrayList<CanvasRect>(count)

        for (index in 0 until count) {
            // Slots fill left to right, then wrap to the next row.
            val column = index % columns
            val row = index / columns
            positions += CanvasRect(
                x = padding + column * (cellWidth + gap),
                y = padding + row * (cellHeight + gap),
                width = cellWidth,
                height = cellHeight,
            )
        }

        return positions
    }

    private fun calculateCellLayout(
        availableWidth: Double,
        availableHeight: Double,
        gap: Double,
        padding: Double,
        columns: Int,
        rows: Int,
        cells: List<LayoutCell>,
        count: Int,
        columnWeights: List<Double>?,
        rowWeights: List<Double>?,
    ): List<CanvasRect> {
        val columnTracks = calculateTracks(availableWidth, gap, columns, columnWeights)
        val rowTracks = calculateTracks(availableHeight, gap, rows, rowWeights)

        return cells.take(count).map { cell ->
            val columnStart = cell.column - 1
            // Cell coordinates are 1-based and are shifted here to index the track lists.
            val rowStart = cell.row - 1

            CanvasRect(
                x = padding + columnTracks.offsets[columnStart],
                y = padding + rowTracks.offsets[rowStart],
                width = sumTrackSpan(columnTracks.sizes, columnStart, cell.columnSpan, gap),
                height = sumTrackSpan(rowTracks.sizes, rowStart, cell.rowSpan, gap),
            )
        }
    }

    private fun calculateTracks(
        availableSize: Double,
        gap: Double,
        count: Int,
        requestedWeights: List<Double>?,
    ): Tracks {
        // Fall back to equal weights unless every track has a positive weight.
        val weights = requestedWeights
            ?.takeIf { it.size == count && it.all { weight -> weight > 0.0 } }
            ?: List(count) { 1.0 }
        // Gaps are taken out before weighting. Width 1000, gap 10 and weights [2, 1, 1] give
        // trackSpace 980, sizes 490, 245 and 245, and offsets 0, 500 and 755.
        val trackSpace = maxOf(availableSize - gap * (count - 1), 0.0)
        val totalWeight = weights.sum()
        val sizes = weights.map { weight -> trackSpace * (weight / totalWeight) }
        val offsets = mutableListOf<Double>()
        var cursor = 0.0

        sizes.forEachIndexed { index, size ->
            offsets += cursor
            // No gap is added after the last track, so the cursor ends exactly at availableSize.
            cursor += size + if (index == sizes.lastIndex) 0.0 else gap
        }

        return Tracks(sizes, offsets)
    }

    private fun sumTrackSpan(sizes: List<Double>, start: Int, span: Int, gap: Double): Double {
        // A span also absorbs the gaps it crosses. Spanning the two 245 tracks gives 245 + 245 +
        // 10 = 500, ending where the second track ends.
        return sizes.subList(start, start + span).sum() + gap * maxOf(span - 1, 0)
    }

    /**
     * The two lists run in parallel, one entry per track, and the offsets are measured from the
     * padded origin.
     */
    private data class Tracks(
        val sizes: List<Double>,
        val offsets: List<Double>,
    )
}
