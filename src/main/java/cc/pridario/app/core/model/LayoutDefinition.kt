package cc.pridario.app.core.model

/**
 * Defines a layout: its identity, the number of images it holds and its grid.
 *
 * [cells] lists the slots of the layout; [columns] and [rows] describe the grid extent.
 * [columnWeights] and [rowWeights] hold relative column widths and row heights.
 * [defaultRatio] is the layout's preferred canvas ratio, if any.
 */
data class LayoutDefinition(
    val id: LayoutId,
    val imageCount: Int,
    val columns: Int,
    val rows: Int,
    val cells: List<LayoutCell> = emptyList(),
    val columnWeights: List<Double> = emptyList(),
    val rowWeights: List<Double> = emptyList(),
    val defaultRatio: CanvasRatio? = null,
    val autoRows: Boolean = false
) {
    /**
     * Construction throws IllegalArgumentException when imageCount, columns or rows is below 1, so
     * no instance ever has a zero or negative count or grid size.
     */
    init {
        require(imageCount >= 1) { "A layout must contain at least one image." }
        require(columns >= 1) { "A layout must contain at least one column." }
        require(rows >= 1) { "A layout must contain at least one row." }
    }
}
