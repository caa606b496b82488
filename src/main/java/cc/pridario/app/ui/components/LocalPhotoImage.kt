/*
 * Shows a local photo by loading a preview bitmap from the repository provided through a
 * composition local, with a surface-variant placeholder box until the bitmap is available.
 */
package cc.pridario.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import cc.pridario.app.core.image.LocalPhotoBitmapRepository

@Composable
fun LocalPhotoImage(
    uri: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    maxDimension: Int = 512,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val repository = LocalPhotoBitmapRepository.current
    // The load runs again whenever uri or maxDimension changes, and the value stays null until the
    // first load finishes.
    val bitmapState = produceState<Bitmap?>(initialValue = null, uri, maxDimension) {
        value = repository.loadPreview(uri, maxDimension)
    }

    // The placeholder uses the caller's modifier as is, without fillMaxSize, so its size comes
    // entirely from that modifier.
    if (bitmapState.value == null) {
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant))
        return
    }

    Image(
        bitmap = requireNotNull(bitmapState.value).asImageBitmap(),
        contentDescription = contentDescription,
        modifier = modifier.fillMaxSize(),
        contentScale = contentScale,
    )
}
