package cc.pridario.app.core.model

/**
 * A rectangle in logical canvas units; right and bottom follow from the origin and size.
 */
data class CanvasRect(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
) {
    val right: Double
        get() = x + width

    val bottom: Double
        get() = y + height
}
