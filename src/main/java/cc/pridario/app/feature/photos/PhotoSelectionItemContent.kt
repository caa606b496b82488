/*
 * Shows one chosen editor photo as a numbered tile whose remove action reports the tile's list
 * index through onRemovePhoto.
 */
package cc.pridario.app.feature.photos

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cc.pridario.app.core.model.EditorPhoto

private class PhotoSelectionItemContent(
    private val items: List<Any?>,
    private val onRemovePhoto: (Int) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val photo = items[index] as EditorPhoto
        // Keyed on index, so a tile that moves to a new position gets a handler carrying its new
        // index.
        val onRemove = remember(index, onRemovePhoto) {
            {
                onRemovePhoto(index)
            }
        }
        // order is 1-based, so index 0 shows 1.
        SelectedPhotoTile(
            photo = photo,
            order = index + 1,
            onRemove = onRemove,
        )
    }
}
