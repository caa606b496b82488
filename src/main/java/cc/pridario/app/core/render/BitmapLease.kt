/*
 * Pairs a bitmap with a release callback; the default release does nothing.
 */
package cc.pridario.app.core.render

import android.graphics.Bitmap

data class BitmapLease(
    val bitmap: Bitmap,
    val release: () -> Unit = {},
)
