/*
 * Approximates a blur by running separable box filters over a bitmap's pixels and writing the
 * result back into the same bitmap. Each pass blurs rows from pixels into scratch, then columns
 * from scratch back into pixels, so after every pass the result is in pixels again. Repeated box
 * passes bring the result closer to a Gaussian falloff. Edges are handled by clamping sample
 * positions, which repeats the border pixels.
 */
package cc.pridario.app.core.render

import android.graphics.Bitmap

internal object FastBitmapBlur {
    /**
     * setPixels needs a mutable bitmap, and the same instance is returned. A radius of 0 or less,
     * or a width or height of 1 or less, returns the bitmap unchanged. A passes value below 1
     * still runs once. Two int arrays of width * height are allocated for the work.
     */
    fun blurInPlace(
        bitmap: Bitmap,
        radius: Int,
        passes: Int,
    ): Bitmap {
        if (radius <= 0 || bitmap.width <= 1 || bitmap.height <= 1) return bitmap

        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        val scratch = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        repeat(passes.coerceAtLeast(1)) {
            horizontal(pixels, scratch, width, height, radius)
            vertical(scratch, pixels, width, height, radius)
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Runs a sliding-window box filter on each row. The window sum of 2 * radius + 1 samples is
     * built once; each step then writes the average and swaps one sample out and one in, so the
     * cost per pixel does not grow with the radius.
     */
    private fun horizontal(
        source: IntArray,
        target: IntArray,
        width: Int,
        height: Int,
        radius: Int,
    ) {
        val divisor = radius * 2 + 1
        for (y in 0 until height) {
            val row = y * width
            var alpha = 0
            var red = 0
            var green = 0
            var blue = 0

            // The first window is centered on x = 0, and offsets past either edge clamp, so with
            // radius 2 it reads pixels 0, 0, 0, 1, 2.
            for (offset in -radius..radius) {
                val x = offset.coerceIn(0, width - 1)
                val color = source[row + x]
                // ushr keeps alpha unsigned in 0..255 instead of letting the sign bit make it
                // negative.
                alpha += color ushr 24
                red += color ushr 16 and 0xFF
                green += color ushr 8 and 0xFF
                blue += color and 0xFF
            }

            for (x in 0 until width) {
                // Integer division truncates each average toward zero.
                target[row + x] = pack(
                    alpha = alpha / divisor,
                    red = red / divisor,
                    green = green / divisor,
                    blue = blue / divisor,
                )

                // The window for x + 1 spans x - radius + 1 .. x + radius + 1, so x - radius
                // leaves and x + radius + 1 enters, both clamped to the row.
                val remove = source[row + (x - radius).coerceIn(0, width - 1)]
                val add = source[row + (x + radius + 1).coerceIn(0, width - 1)]
                alpha += (add ushr 24) - (remove ushr 24)
                red += (add ushr 16 and 0xFF) - (remove ushr 16 and 0xFF)
                green += (add ushr 8 and 0xFF) - (remove ushr 8 and 0xFF)
                blue += (add and 0xFF) - (remove and 0xFF)
            }
        }
    }

    /**
     * Uses the same sliding window as horizontal, walked down each column with a stride of width.
     */
    private fun vertical(
        source: IntArray,
        target: IntArray,
        width: Int,
        height: Int,
        radius: Int,
    ) {
        val divisor = radius * 2 + 1
        for (x in 0 until width) {
            var alpha = 0
            var red = 0
            var green = 0
            var blue = 0

            for (offset in -radius..radius) {
                val y = offset.coerceIn(0, height - 1)
                val color = source[y * width + x]
                alpha += color ushr 24
                red += color ushr 16 and 0xFF
                green += color ushr 8 and 0xFF
                blue += color and 0xFF
            }

            for (y in 0 until height) {
                target[y * width + x] = pack(
                    alpha = alpha / divisor,
                    red = red / divisor,
                    green = green / divisor,
                    blue = blue / divisor,
                )

                val remove = source[(y - radius).coerceIn(0, height - 1) * width + x]
                val add = source[(y + radius + 1).coerceIn(0, height - 1) * width + x]
                alpha += (add ushr 24) - (remove ushr 24)
                red += (add ushr 16 and 0xFF) - (remove ushr 16 and 0xFF)
                green += (add ushr 8 and 0xFF) - (remove ushr 8 and 0xFF)
                blue += (add and 0xFF) - (remove and 0xFF)
            }
        }
    }

    /**
     * Clamps each channel to 0..255 before packing it as ARGB; averages of 0..255 values already
     * fall in that range.
     */
    private fun pack(
        alpha: Int,
        red: Int,
        green: Int,
        blue: Int,
    ): Int = (
        (alpha.coerceIn(0, 255) shl 24) or
            (red.coerceIn(0, 255) shl 16) or
            (green.coerceIn(0, 255) shl 8) or
            blue.coerceIn(0, 255)
        )
}
