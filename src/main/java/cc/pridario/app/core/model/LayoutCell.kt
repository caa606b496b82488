/*
 * A grid cell placed by one-based column and row, spanning at least one column and one row.
 */
package cc.pridario.app.core.model

data class LayoutCell(
    val column: Int,
    val row: Int,
    val columnSpan: Int = 1,
    val rowSpan: Int = 1,
) {
    /**
     * Any zero or negative value throws IllegalArgumentException.
     */
    init {
        require(column >= 1) { "Layout columns are one-based." }
        require(row >= 1) { "Layout rows are one-based." }
        require(columnSpan >= 1) { "Column span must be positive." }
        require(rowSpan >= 1) { "Row span must be positive." }
    }
}
