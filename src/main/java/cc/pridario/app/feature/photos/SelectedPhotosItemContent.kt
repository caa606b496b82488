/*
 * Renders one editor photo in a lazy list as a reorderable row, passing its index, the count of
 * photos and onMovePhoto to ReorderablePhoto.
 */
package cc.pridario.app.feature.photos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cc.pridario.app.core.model.EditorPhoto

private class SelectedPhotosItemContent(
    private val items: List<Any?>,
    private val photos: List<EditorPhoto>,
    private val onMovePhoto: (Int, Int) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int): Unit {
        // Throws if the item at index is not an EditorPhoto.
        val photo = items[index] as EditorPhoto
        // total comes from photos.size rather than items.size.
        ReorderablePhoto(
            photo = photo,
            index = index,
            total = photos.size,
            onMovePhoto = onMovePhoto,
        )
    }
}
