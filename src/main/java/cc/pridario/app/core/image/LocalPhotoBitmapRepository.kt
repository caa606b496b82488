/*
 * Composition local for the shared PhotoBitmapRepository; reading it with no provider throws
 * IllegalStateException.
 */
package cc.pridario.app.core.image

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalPhotoBitmapRepository: ProvidableCompositionLocal<PhotoBitmapRepository> =
    staticCompositionLocalOf<PhotoBitmapRepository> {
        error("PhotoBitmapRepository was not provided.")
    }
