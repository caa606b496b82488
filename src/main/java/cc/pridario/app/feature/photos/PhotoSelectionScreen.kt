/*
 * Shows the photos the user has picked as a three-column grid, with a reorder strip and clear and
 * continue actions beneath it. The screen holds no list of its own: it draws the `photos` it is
 * given and reports every change (remove, move, clear, dimensions) back through callbacks. The
 * caller owns the list and passes a new one to update the screen. While the screen is shown, a
 * background effect fills in missing width and height by reading each photo's metadata through the
 * repository taken from `LocalPhotoBitmapRepository`. `SelectedPhotoTile` and `ReorderablePhoto`
 * both number photos from 1. Both use the photo URI as their lazy item key, so URIs must be unique
 * within the list.
 */
package cc.pridario.app.feature.photos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed as gridItemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import cc.pridario.app.MAX_PHOTOS
import cc.pridario.app.R
import cc.pridario.app.core.image.LocalPhotoBitmapRepository
import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.ui.components.LocalPhotoImage
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioMint
import cc.pridario.app.ui.theme.PridarioMuted
import cc.pridario.app.ui.theme.PridarioOutline
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSurface

/**
 * Entry composable for the selection step. `photos` is the caller's current order, and each
 * callback receives positions in that order.
 */
@Composable
fun PhotoSelectionScreen(
    photos: List<EditorPhoto>,
    onBack: () -> Unit,
    onAddPhotos: () -> Unit,
    onRemovePhoto: (Int) -> Unit,
    onMovePhoto: (Int, Int) -> Unit,
    onMetadataLoaded: (String, Int, Int) -> Unit,
    onClear: () -> Unit,
    onContinue: () -> Unit,
) {
    val repository = LocalPhotoBitmapRepository.current
    // The effect is keyed on the URI list alone. Adding, removing or reordering photos restarts it
    // and cancels a pass still in progress. A dimension update that leaves the URIs unchanged does
    // not restart it.
    LaunchedEffect(photos.map(EditorPhoto::uri)) {
        // Only photos without dimensions are read. A failed read is dropped silently, so that
        // photo keeps no dimensions until the next restart retries it.
        photos.filterNot(EditorPhoto::hasDimensions).forEach { photo ->
            runCatching { repository.readMetadata(photo.uri) }.onSuccess { metadata ->
                onMetadataLoaded(photo.uri, metadata.width, metadata.height)
            }
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PridarioSurface)
            .padding(WindowInsets.safeDrawing.asPaddingValues()),
    ) {
        PhotoSelectionHeader(
            photoCount = photos.size,
            onBack = onBack,
            onContinue = onContinue,
        )
        // The grid takes all height left over after the header and panel, because of `weight(1f)`,
        // and scrolls on its own.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The lambda captures `index` when the tile is composed. After a removal or move, the
            // list is recomposed and each tile gets its new index.
            gridItemsIndexed(photos, key = { _, photo -> photo.uri }) { index, photo ->
                SelectedPhotoTile(
                    photo = photo,
                    order = index + 1,
                    onRemove = { onRemovePhoto(index) },
                )
            }
            // The add tile is only offered below `MAX_PHOTOS`. Its string key "add-photo" sits in
            // the same key space as the photo URIs.
            if (photos.size < MAX_PHOTOS) {
                item(key = "add-photo") {
                    AddPhotoTile(onClick = onAddPhotos)
                }
            }
        }
        SelectedPhotosPanel(
            photos = photos,
            onMovePhoto = onMovePhoto,
            onClear = onClear,
        )
    }
}

/**
 * Top bar with a back glyph, a centred title and a continue action. The text of the continue
 * action is formatted with `photoCount`.
 */
@Composable
private fun PhotoSelectionHeader(
    photoCount: Int,
    onBack: () -> Unit,
    onContinue: () -> Unit,
) {
    val backDescription = stringResource(R.string.action_back)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back control is a bare glyph, so the semantics modifier supplies the spoken label,
        // and `Role.Button` marks it as a button for accessibility.
        Text(
            text = "‹",
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .semantics { contentDescription = backDescription }
                .clickable(role = Role.Button, onClick = onBack)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = PridarioInk,
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.weight(1f))
        Text(
            text = stringResource(R.string.photo_selection_title),
            color = PridarioInk,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.weight(1f))
        // With zero photos, continuing is both disabled and drawn in the muted colour. Tapping it
        // with an empty selection does nothing.
        Text(
            text = stringResource(R.string.photo_selection_next, photoCount),
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .clickable(enabled = photoCount > 0, onClick = onContinue)
                .padding(horizontal = 8.dp, vertical = 9.dp),
            color = if (photoCount > 0) PridarioPink else PridarioMuted,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Grid cell for one selected photo: the image, its 1-based order badge, and a remove button. The
 * image is clipped to rounded corners before the pink border is drawn, so the border follows the
 * same 12 dp curve.
 */
@Composable
internal fun SelectedPhotoTile(
    photo: EditorPhoto,
    order: Int,
    onRemove: () -> Unit,
) {
    val removeDescription = stringResource(R.string.action_remove_photo, order)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.76f)
            .clip(RoundedCornerShape(12.dp))
            .border(2.dp, PridarioPink, RoundedCornerShape(12.dp)),
    ) {
        // The fourth argument is passed by position after named ones, and is 480 here against 320
        // in the reorder strip.
        LocalPhotoImage(
            uri = photo.uri,
            contentDescription = stringResource(R.string.photo_selection_photo, order),
            modifier = Modifier.fillMaxSize(),
            480,
        )
        OrderBadge(
            order = order,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp),
        )
        // Padding comes before `size` and `clickable`, so the touch target is the full 32 dp
        // circle. The last 3 dp top padding only nudges the glyph inside it.
        Text(
            text = "×",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(6.dp)
                .size(32.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color.Black.copy(alpha = .55f))
                .semantics { contentDescription = removeDescription }
                .clickable(role = Role.Button, onClick = onRemove)
                .padding(top = 3.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Tile that calls `onClick`, which the screen wires to `onAddPhotos`. It uses the same 0.76 aspect
 * ratio as the photo tiles, so it lines up in the grid.
 */
@Composable
private fun AddPhotoTile(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.76f)
            .clip(RoundedCornerShape(12.dp))
            .background(PridarioSoftPink)
            .border(1.dp, PridarioOutline, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("+", color = PridarioPink, style = MaterialTheme.typography.headlineMedium)
            Text(
                text = stringResource(R.string.photo_selection_add),
                color = PridarioPink,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Bottom sheet–style panel. It holds a small handle bar, a horizontal strip for reordering, a hint
 * with a clear action, and a privacy note.
 */
@Composable
private fun SelectedPhotosPanel(
    photos: List<EditorPhoto>,
    onMovePhoto: (Int, Int) -> Unit,
    onClear: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        color = PridarioSurface,
        shadowElevation = 12.dp,
    ) {
        Column(
            modifier = Modifier.padding(top = 16.dp, bottom = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(width = 42.dp, height = 4.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(PridarioOutline),
            )
            Spacer(Modifier.height(14.dp))
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are keyed by URI, so after a move each `ReorderablePhoto` keeps its
                // remembered drag state and pointer handler. This lets a drag continue across
                // several swaps.
                itemsIndexed(photos, key = { _, photo -> photo.uri }) { index, photo ->
                    ReorderablePhoto(
                        photo = photo,
                        index = index,
                        total = photos.size,
                        onMovePhoto = onMovePhoto,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.photo_selection_reorder_hint),
                    color = PridarioMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.width(16.dp))
                // Clear is always enabled, even when `photos` is empty.
                Text(
                    text = stringResource(R.string.photo_selection_clear),
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .clickable(onClick = onClear)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = PridarioPink,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(PridarioMint),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.photo_selection_privacy),
                    color = PridarioMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Strip thumbnail that moves its photo one slot left or right during a long-press drag, each time
 * the horizontal drag passes a fixed distance.
 */
@Composable
internal fun ReorderablePhoto(
    photo: EditorPhoto,
    index: Int,
    total: Int,
    onMovePhoto: (Int, Int) -> Unit,
) {
    val density = LocalDensity.current
    val feedback = LocalHapticFeedback.current
    // The threshold is converted to pixels per density. For example, at density 2.0 it is 92 px.
    val threshold = with(density) { 46.dp.toPx() }
    // The gesture handler is keyed only on `photo.uri` and `total`, so it survives a move. Reading
    // the position through `rememberUpdatedState` gives it the index after each swap rather than
    // the one at drag start.
    val currentIndex by rememberUpdatedState(index)
    // Sum of horizontal drag since the last move or gesture start. It is kept per URI, so it stays
    // with the photo, not the slot.
    val accumulatedDrag = remember(photo.uri) { mutableFloatStateOf(0f) }
    Box(
        modifier = Modifier
            .size(76.dp)
            .clip(RoundedCornerShape(13.dp))
            .pointerInput(photo.uri, total) {
                // A long press starts the drag and gives haptic feedback. Every end path (finish,
                // cancel, start) sets the sum back to zero.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        accumulatedDrag.floatValue = 0f
                    },
                    onDragEnd = { accumulatedDrag.floatValue = 0f },
                    onDragCancel = { accumulatedDrag.floatValue = 0f },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        accumulatedDrag.floatValue += dragAmount.x
                        val position = currentIndex
                        when {
                            // With the 92 px example, a 100 px rightward sum at index 1 of 4 calls
                            // `onMovePhoto(1, 2)` and resets the sum, so the next step needs
                            // another full threshold. At the last index, the sum is not reset and
                            // keeps growing.
                            accumulatedDrag.floatValue > threshold && position < total - 1 -> {
                                onMovePhoto(position, position + 1)
                                feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                accumulatedDrag.floatValue = 0f
                            }
                            // This is the mirror case for leftward drags, which stop at index 0.
                            // Only one step is taken per drag event, even if the sum exceeds twice
                            // the threshold.
                            accumulatedDrag.floatValue < -threshold && position > 0 -> {
                                onMovePhoto(position, position - 1)
                                feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                accumulatedDrag.floatValue = 0f
                            }
                        }
                    },
                )
            },
    ) {
        // The image has no content description. The strip duplicates the grid, and each grid tile
        // already names its photo.
        LocalPhotoImage(photo.uri, contentDescription = null, modifier = Modifier.fillMaxSize(), 320)
        OrderBadge(
            order = index + 1,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(3.dp),
        )
    }
}

/**
 * Pink circular 30 dp badge that shows `order` as given. Callers pass 1-based positions.
 */
@Composable
private fun OrderBadge(order: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(PridarioPink)
            .border(2.dp, PridarioSurface, RoundedCornerShape(999.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = order.toString(),
            color = PridarioSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
