package cc.pridario.app.core.model

/** A slot's pan/zoom: offsets [offsetX]/[offsetY] and [scale]. */
data class PhotoTransform(
    val offsetX: Double = 0.0,
    val offsetY: Double = 0.0,
    val scale: Double = 1.0
)
