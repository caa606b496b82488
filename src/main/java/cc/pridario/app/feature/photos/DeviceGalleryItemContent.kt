/*
 * Renders one device gallery photo as a grid tile and builds its tap handler, which toggles the
 * photo's URI in the shared selection list held in selectedUrisState. The tile's number is the
 * URI's position in that list, so removing one photo renumbers every photo selected after it. Taps
 * on excluded URIs leave the list unchanged. Adding past safeLimit shows a toast instead.
 */
package cc.pridario.app.feature.photos

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class DeviceGalleryItemContent(
    private val items: List<Any?>,
    private val excludedUris: Set<String>,
    private val selectedUrisState: MutableState<List<String>>,
    private val safeLimit: Int,
    private val context: Context,
    private val limitReachedMessage: String,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val photo = items[index] as DeviceGalleryPhoto
        val selectedUris = selectedUrisState.value
        val selectedIndex = selectedUris.indexOf(photo.uri)
        val excluded = photo.uri in excludedUris
        // The handler is rebuilt whenever the photo's selected position or exclusion changes, so
        // the captured selectedIndex matches the last composition.
        val onClick = remember(
            selectedUrisState,
            excluded,
            selectedIndex,
            photo,
            safeLimit,
            context,
            limitReachedMessage,
        ) {
            {
                selectedUrisState.value = when {
                    excluded -> selectedUrisState.value
                    selectedIndex >= 0 -> selectedUrisState.value.filterNot { it == photo.uri }
                    // With safeLimit 3 and three URIs already selected, a fourth tap falls to the
                    // else branch.
                    selectedUrisState.value.size < safeLimit ->
                        selectedUrisState.value + photo.uri
                    else -> {
                        Toast.makeText(
                            context,
                            limitReachedMessage,
                            Toast.LENGTH_SHORT,
                        ).show()
                        selectedUrisState.value
                    }
                }
            }
        }
        // selectedOrder is 1-based: the first selected photo shows 1.
        DeviceGalleryTile(
            photo = photo,
            index = index,
            selectedOrder = if (selectedIndex >= 0) selectedIndex + 1 else null,
            excluded = excluded,
            onClick = onClick,
        )
    }
}
