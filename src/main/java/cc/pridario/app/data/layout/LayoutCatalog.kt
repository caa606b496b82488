/*
 * Holds a fixed, ordered catalog of collage grid layouts and answers lookups by layout id or by
 * photo count. Each entry is built through the private layout and cell helpers and is stored once
 * in the all list. The byId map is derived from that list when the object is first used, so get,
 * forImageCount and compatibleForImageCount all read the same shared, read-only data.
 * compatibleForImageCount builds on forImageCount and get: it returns exact matches and otherwise
 * falls back to three named grids.
 */
package cc.pridario.app.data.layout

import cc.pridario.app.core.model.CanvasRatio
import cc.pridario.app.core.model.LayoutCell
import cc.pridario.app.core.model.LayoutDefinition
import cc.pridario.app.core.model.LayoutId

/**
 * Kotlin initializes this object lazily and thread-safely on first access, so the list and map
 * below are built once and then only read.
 */
object LayoutCatalog {
    /**
     * Entries use one of two shapes. Auto-row entries, and the plain SINGLE and DUO entries, leave
     * cells empty, and in each of them columns times rows equals imageCount (for example GRID_6 is
     * 3 by 2 for 6). The other entries list exactly imageCount cells, and every weights list has
     * one value per column or row: FRAME_12 has 11 column weights for 11 columns and 6 row weights
     * for 6 rows. In FRAME_12, cell(1, 1, 10, 5) covers columns 1–10 and rows 1–5, column 11 holds
     * six single cells, and row 6 holds five two-column cells. The MOSAIC_6 row weights 29, 21, 17
     * and 33 sum to 100. The list order is kept by forImageCount.
     */
    val all: List<LayoutDefinition> = listOf(
        // 1 photo
        layout(LayoutId.SINGLE, 1, 1, 1),

        // 2 photos
        layout(LayoutId.DUO_HORIZONTAL, 2, 2, 1, defaultRatio = CanvasRatio.THREE_TWO),
        layout(LayoutId.DUO_VERTICAL, 2, 1, 2, defaultRatio = CanvasRatio.TWO_THREE),

        // 3 photos
        layout(LayoutId.HORIZONTAL, 3, 3, 1, autoRows = true),
        layout(LayoutId.VERTICAL, 3, 1, 3, autoRows = true),
        layout(
            LayoutId.TRIO_TOP,
            3,
            2,
            2,
            cells = listOf(cell(1, 1, columnSpan = 2), cell(1, 2), cell(2, 2)),
        ),
        layout(
            LayoutId.TRIO_BOTTOM,
            3,
            2,
            2,
            cells = listOf(cell(1, 2, columnSpan = 2), cell(1, 1), cell(2, 1)),
        ),
        layout(
            LayoutId.TRIO_LEFT,
            3,
            2,
            2,
            cells = listOf(cell(1, 1, rowSpan = 2), cell(2, 1), cell(2, 2)),
            columnWeights = listOf(3.0, 2.0),
        ),
        layout(
            LayoutId.TRIO_RIGHT,
            3,
            2,
            2,
            cells = listOf(cell(2, 1, rowSpan = 2), cell(1, 1), cell(1, 2)),
            columnWeights = listOf(2.0, 3.0),
        ),

        // 4 photos
        layout(LayoutId.GRID_2, 4, 2, 2, autoRows = true),
        layout(LayoutId.GRID_3, 9, 3, 3, autoRows = true),
        layout(
            LayoutId.QUAD_COVER,
            4,
            4,
            4,
            cells = listOf(
                cell(1, 1, 4, 2),
                cell(1, 3, 2, 2),
                cell(3, 3, columnSpan = 2),
                cell(3, 4, columnSpan = 2),
            ),
        ),
        layout(
            LayoutId.QUAD_MOSAIC,
            4,
            3,
            2,
            cells = listOf(cell(1, 1, columnSpan = 2), cell(3, 1), cell(1, 2), cell(2, 2, columnSpan = 2)),
            columnWeights = listOf(1.2, 1.0, 1.0),
        ),
        layout(
            LayoutId.QUAD_SIDE,
            4,
            3,
            3,
            cells = listOf(cell(1, 1, 2, 3), cell(3, 1), cell(3, 2), cell(3, 3)),
            columnWeights = listOf(1.0, 1.0, 1.15),
        ),
        layout(
            LayoutId.RING_5,
            5,
            3,
            3,
            cells = listOf(
                cell(1, 1, columnSpan = 2),
                cell(3, 1, rowSpan = 2),
                cell(1, 2, rowSpan = 2),
                cell(2, 2),
                cell(2, 3, columnSpan = 2),
            ),
        ),
        layout(
            LayoutId.SIDE_FEATURE_5,
            5,
            3,
            3,
            cells = listOf(
                cell(1, 1),
                cell(2, 1, columnSpan = 2),
                cell(1, 2),
                cell(2, 2, 2, 2),
                cell(1, 3),
            ),
        ),
        layout(
            LayoutId.SIDEBAR_5,
            5,
            3,
            3,
            cells = listOf(
                cell(1, 1, rowSpan = 3),
                cell(2, 1),
                cell(3, 1),
                cell(2, 2, rowSpan = 2),
                cell(3, 2, rowSpan = 2),
            ),
            columnWeights = listOf(1.15, 1.0, 1.0),
        ),
        layout(
            LayoutId.TOP_FEATURE_5,
            5,
            3,
            2,
            cells = listOf(cell(1, 1, columnSpan = 2), cell(3, 1), cell(1, 2), cell(2, 2), cell(3, 2)),
        ),
        layout(
            LayoutId.STAGGERED_5,
            5,
            3,
            3,
            cells = listOf(
                cell(1, 1, rowSpan = 3),
                cell(2, 1, columnSpan = 2),
                cell(2, 2),
                cell(3, 2),
                cell(2, 3, columnSpan = 2),
            ),
            columnWeights = listOf(1.05, 1.0, 1.0),
        ),
        layout(
            LayoutId.COVER_5,
            5,
            4,
            2,
            cells = listOf(
                cell(1, 1, columnSpan = 4),
                cell(1, 2),
                cell(2, 2),
                cell(3, 2),
                cell(4, 2),
            ),
            rowWeights = listOf(1.6, 1.0),
        ),
        layout(
            LayoutId.SPLIT_5,
            5,
            6,
            2,
            cells = listOf(
                cell(1, 1, columnSpan = 3),
                cell(4, 1, columnSpan = 3),
                cell(1, 2, columnSpan = 2),
                cell(3, 2, columnSpan = 2),
                cell(5, 2, columnSpan = 2),
            ),
        ),
        layout(
            LayoutId.POSTER_5,
            5,
            4,
            4,
            cells = listOf(
                cell(1, 1, 2, 2),
                cell(3, 1, columnSpan = 2),
                cell(3, 2, columnSpan = 2),
                cell(1, 3, 2, 2),
                cell(3, 3, 2, 2),
            ),
        ),

        // 6 photos
        layout(LayoutId.GRID_6, 6, 3, 2, autoRows = true, defaultRatio = CanvasRatio.THREE_TWO),
        layout(
            LayoutId.ALTERNATING_6,
            6,
            3,
            3,
            cells = listOf(
                cell(1, 1, columnSpan = 2),
                cell(3, 1),
                cell(1, 2),
                cell(2, 2, columnSpan = 2),
                cell(1, 3, columnSpan = 2),
                cell(3, 3),
            ),
        ),
        layout(
            LayoutId.LEFT_FEATURE_6,
            6,
            3,
            3,
            cells = listOf(cell(1, 1, 2, 2), cell(3, 1), cell(3, 2), cell(1, 3), cell(2, 3), cell(3, 3)),
        ),
        layout(
            LayoutId.RIGHT_FEATURE_6,
            6,
            3,
            3,
            cells = listOf(cell(1, 1), cell(2, 1, 2, 2), cell(1, 2), cell(1, 3), cell(2, 3), cell(3, 3)),
        ),
        layout(
            LayoutId.STORY_6,
            6,
            6,
            5,
            cells = listOf(
                cell(1, 1, 4, 3),
                cell(5, 1, columnSpan = 2),
                cell(5, 2, columnSpan = 2),
                cell(5, 3, columnSpan = 2),
                cell(1, 4, 3, 2),
                cell(4, 4, 3, 2),
            ),
        ),
        layout(
            LayoutId.MOSAIC_6,
            6,
            3,
            4,
            cells = listOf(
                cell(1, 1, columnSpan = 2),
                cell(3, 1, rowSpan = 2),
                cell(1, 2, rowSpan = 2),
                cell(2, 2),
                cell(1, 4),
                cell(2, 3, 2, 2),
            ),
            rowWeights = listOf(29.0, 21.0, 17.0, 33.0),
            defaultRatio = CanvasRatio.TWO_THREE,
        ),
        layout(
            LayoutId.TRAVEL_5,
            5,
            6,
            8,
            cells = listOf(cell(1, 1, 4, 4), cell(5, 1, 2, 2), cell(5, 3, 2, 3), cell(1, 5, 4, 4), cell(5, 6, 2, 3)),
        ),
        layout(
            LayoutId.MUSEUM_7,
            7,
            3,
            3,
            cells = listOf(
                cell(1, 1, columnSpan = 3),
                cell(1, 2),
                cell(2, 2),
                cell(3, 2),
                cell(1, 3),
                cell(2, 3),
                cell(3, 3),
            ),
        ),
        layout(
            LayoutId.FOOD_5,
            5,
            4,
            6,
            cells = listOf(cell(1, 1, 2, 2), cell(3, 1, 2, 3), cell(1, 3, 2, 2), cell(3, 4, 2, 3), cell(1, 5, 2, 2)),
        ),
        layout(
            LayoutId.FEATURE_7,
            7,
            5,
            5,
            cells = listOf(
                cell(1, 1, 2, 2),
                cell(3, 1, 3, 3),
                cell(1, 3, columnSpan = 2),
                cell(1, 4),
                cell(2, 4),
                cell(3, 4, columnSpan = 3),
                cell(1, 5, columnSpan = 5),
            ),
        ),
        layout(
            LayoutId.PANORAMA_8,
            8,
            6,
            4,
            cells = listOf(
                cell(1, 1, 3, 2),
                cell(4, 1, 3, 2),
                cell(1, 3),
                cell(2, 3),
                cell(3, 3),
                cell(4, 3),
                cell(5, 3, columnSpan = 2),
                cell(1, 4, columnSpan = 6),
            ),
        ),
        layout(
            LayoutId.CHECKER_9,
            9,
            4,
            5,
            cells = listOf(
                cell(1, 1, 2, 2),
                cell(3, 1),
                cell(4, 1),
                cell(3, 2, columnSpan = 2),
                cell(1, 3),
                cell(2, 3),
                cell(3, 3, 2, 2),
                cell(1, 4, columnSpan = 2),
                cell(1, 5, columnSpan = 4),
            ),
        ),
        layout(
            LayoutId.STACK_10,
            10,
            5,
            5,
            cells = listOf(
                cell(1, 1, 3, 2),
                cell(4, 1),
                cell(5, 1),
                cell(4, 2),
                cell(5, 2),
                cell(1, 3),
                cell(2, 3, columnSpan = 2),
                cell(4, 3, columnSpan = 2),
                cell(1, 4, 2, 2),
                cell(3, 4, 3, 2),
            ),
        ),

        // 12 photos
        layout(LayoutId.DIARY_12, 12, 4, 3, autoRows = true, defaultRatio = CanvasRatio.FOUR_THREE),
        layout(LayoutId.PORTRAIT_12, 12, 3, 4, autoRows = true, defaultRatio = CanvasRatio.THREE_FOUR),
        layout(
            LayoutId.FRAME_12,
            12,
            11,
            6,
            cells = listOf(
                cell(1, 1, 10, 5),
                cell(11, 1),
                cell(11, 2),
                cell(11, 3),
                cell(11, 4),
                cell(11, 5),
                cell(11, 6),
                cell(1, 6, columnSpan = 2),
                cell(3, 6, columnSpan = 2),
                cell(5, 6, columnSpan = 2),
                cell(7, 6, columnSpan = 2),
                cell(9, 6, columnSpan = 2),
            ),
            columnWeights = listOf(1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 2.6),
            rowWeights = listOf(1.0, 1.0, 1.0, 1.0, 1.0, 1.3),
        ),
    )

    /**
     * This must stay declared after all, because object properties are initialized top to bottom,
     * and all would still be null here if the order were swapped. If two entries share an id,
     * associateBy keeps the later one, so get would return a different definition from the one
     * forImageCount finds first.
     */
    private val byId = all.associateBy { it.id }

    /**
     * Throws IllegalStateException through error() when the id has no entry, naming the id by its
     * stableId. It never returns null, so callers need no null check.
     */
    fun get(id: LayoutId): LayoutDefinition =
        byId[id] ?: error("Missing layout definition for ${id.stableId}.")

    /**
     * A linear scan that keeps catalog order. Counts with no entry, such as 0, 11 or any negative
     * number, give an empty list.
     */
    fun forImageCount(imageCount: Int): List<LayoutDefinition> =
        all.filter { it.imageCount == imageCount }

    /**
     * Never returns an empty list, which forImageCount can do. For example, a request for 5
     * returns the catalog's ten five-photo layouts in list order.
     */
    fun compatibleForImageCount(imageCount: Int): List<LayoutDefinition> {
        // The exact matches decide the whole result. Fallback layouts are never mixed in with
        // them.
        val exact = forImageCount(imageCount)
        // An empty result means no entry declares this image count.
        if (exact.isNotEmpty()) {
            // Returns the filtered list as it is, with no re-sorting.
            return exact
        }

        // The fallback layouts declare 4, 9 and 3 images, so for a request of 11 the returned
        // layouts do not match the requested count, and callers must handle that mismatch. Each
        // get succeeds because all three ids are in the list. A missing id would throw here
        // instead of falling back further.
        return listOf(get(LayoutId.GRID_2), get(LayoutId.GRID_3), get(LayoutId.VERTICAL))
    }

    /**
     * Passes every argument through by name without checking it. Omitted options default to no
     * explicit cells, no weights, no preferred canvas ratio and autoRows false. Consistency
     * between cells, weights and the grid size rests entirely on the entries written in all.
     */
    private fun layout(
        id: LayoutId,
        imageCount: Int,
        columns: Int,
        rows: Int,
        cells: List<LayoutCell> = emptyList(),
        columnWeights: List<Double> = emptyList(),
        rowWeights: List<Double> = emptyList(),
        defaultRatio: CanvasRatio? = null,
        autoRows: Boolean = false,
    ): LayoutDefinition {
        // Named arguments keep columns/rows and columnWeights/rowWeights from being swapped, since
        // each pair has the same type.
        return LayoutDefinition(
            id = id,
            imageCount = imageCount,
            columns = columns,
            rows = rows,
            cells = cells,
            columnWeights = columnWeights,
            rowWeights = rowWeights,
            defaultRatio = defaultRatio,
            autoRows = autoRows,
        )
    }

    /**
     * Positional order is column, row, columnSpan, rowSpan, and every entry starts counting at 1.
     * So cell(2, 3, 2, 2) in MOSAIC_6 covers columns 2–3 and rows 3–4, while cell(1, 2) takes a
     * single slot in column 1, row 2.
     */
    private fun cell(
        column: Int,
        row: Int,
        columnSpan: Int = 1,
        rowSpan: Int = 1,
    ): LayoutCell = LayoutCell(column, row, columnSpan, rowSpan)
}
