/*
 * A width-height pair that throws IllegalArgumentException if either side is zero or negative.
 */
package cc.pridario.app.core.model

data class CanvasSize(val width: Double, val height: Double) {
    init {
        require(width > 0.0) { "Canvas width must be positive." }
        require(height > 0.0) { "Canvas height must be positive." }
    }
}
