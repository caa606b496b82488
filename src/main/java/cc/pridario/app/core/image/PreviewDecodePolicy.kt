/*
 * Chooses a preview decode size so all previews share one memory budget.
 */
package cc.pridario.app.core.image

import kotlin.math.sqrt

object PreviewDecodePolicy {
    const val TOTAL_BITMAP_BUDGET_BYTES = 20L * 1024L * 1024L

    private const val MIN_DIMENSION = 256
    private const val MAX_DIMENSION = 1_024
    private const val BYTES_PER_PIXEL = 4.0

    /**
     * With 20 photos this gives sqrt(20971520 / 80) = 512. One photo gives about 2289, which is
     * clamped to 1024.
     */
    fun maxDimension(photoCount: Int): Int =
        sqrt(TOTAL_BITMAP_BUDGET_BYTES / (photoCount.coerceAtLeast(1) * BYTES_PER_PIXEL))
            .toInt()
            .coerceIn(MIN_DIMENSION, MAX_DIMENSION)
}
