/*
 * Shows a full-screen picker over the device's photos, where the user marks photos in tap order
 * and hands back their URI strings. DeviceGalleryScreen owns all state. It loads photos through
 * DeviceGalleryRepository into a load state only while permission is granted, and it keeps the
 * chosen URIs as an ordered list. That state picks which body is drawn: the permission prompt, a
 * status message, or the hint, grid and confirm bar. Tiles and the confirm bar only receive values
 * and callbacks. Each tap is routed back to the screen, which rebuilds the list and so recomposes
 * the badges, header count and button state.
 */
package cc.pridario.app.feature.photos

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cc.pridario.app.R
import cc.pridario.app.ui.components.LocalPhotoImage
import cc.pridario.app.ui.components.PridarioBrandIcon
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioMuted
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSurface

/**
 * Builds the picker; excludedUris are shown but cannot be picked, a negative maxSelectable acts as
 * zero, a non-null requiredSelectionCount allows confirming only at exactly that count, and
 * onConfirm receives the URIs in the order they were tapped.
 */
@Composable
fun DeviceGalleryScreen(
    permissionGranted: Boolean,
    excludedUris: Set<String>,
    maxSelectable: Int,
    requiredSelectionCount: Int?,
    onBack: () -> Unit,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    onConfirm: (List<String>) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context, so a new repository is built only when the context instance changes.
    val repository = remember(context) { DeviceGalleryRepository(context) }
    // Saved across recreation, unlike the load state; the list order is the tap order, so an
    // item's index plus one is the number on its badge.
    var selectedUris by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    // Serves only as an effect key: each increment restarts the load without a change in
    // permission.
    var reloadVersion by remember { mutableIntStateOf(0) }
    // Kept with plain remember, so after recreation it starts again from Waiting and the effect
    // reloads.
    var loadState by remember { mutableStateOf<DeviceGalleryLoadState>(DeviceGalleryLoadState.Waiting) }

    // Restarts whenever permission flips or a retry bumps reloadVersion; Compose cancels the
    // previous run before starting the new one.
    LaunchedEffect(permissionGranted, reloadVersion) {
        // Dropping back to Waiting when permission is lost discards photos from an earlier load.
        if (!permissionGranted) {
            loadState = DeviceGalleryLoadState.Waiting
            return@LaunchedEffect
        }

        // Set before the call so a retry from Failed shows the spinner again rather than the
        // error.
        loadState = DeviceGalleryLoadState.Loading
        // An exception thrown by loadPhotos becomes the Failed state instead of propagating out of
        // the effect.
        runCatching {
            repository.loadPhotos()
        }.onSuccess { photos ->
            loadState = DeviceGalleryLoadState.Ready(photos)
        }.onFailure {
            loadState = DeviceGalleryLoadState.Failed
        }
    }

    // A negative limit such as -2 becomes 0; the size check below is then never true, so every tap
    // on an unpicked tile shows the limit toast.
    val resolvedMaxSelectable = maxSelectable.coerceAtLeast(0)
    // Resolved here because stringResource is composable and cannot be called inside the tile's
    // onClick lambda.
    val limitReachedMessage = stringResource(R.string.gallery_limit_reached, resolvedMaxSelectable)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PridarioSurface)
            .padding(WindowInsets.safeDrawing.asPaddingValues()),
    ) {
        DeviceGalleryHeader(
            selectedCount = selectedUris.size,
            maxSelectable = resolvedMaxSelectable,
            onBack = onBack,
        )
        // Permission is checked before loadState, so a stale state is never shown while permission
        // is missing.
        if (!permissionGranted) {
            GalleryPermissionContent(
                onRequestPermission = onRequestPermission,
                onOpenSettings = onOpenSettings,
                modifier = Modifier.weight(1f),
            )
        } else {
            // Binding to a val gives a smart cast to Ready for the photos access below.
            when (val state = loadState) {
                // Waiting is treated like Loading here; it covers the first frame after permission
                // is granted, before the effect has set Loading.
                DeviceGalleryLoadState.Waiting,
                DeviceGalleryLoadState.Loading,
                -> GalleryMessage(
                    title = stringResource(R.string.gallery_loading),
                    modifier = Modifier.weight(1f),
                    showProgress = true,
                )
                // Retrying bumps reloadVersion, which restarts the effect above.
                DeviceGalleryLoadState.Failed -> GalleryMessage(
                    title = stringResource(R.string.gallery_load_failed),
                    actionLabel = stringResource(R.string.gallery_retry),
                    onAction = { reloadVersion += 1 },
                    modifier = Modifier.weight(1f),
                )
                is DeviceGalleryLoadState.Ready -> {
                    // An empty result gets its own message with retry instead of an empty grid.
                    if (state.photos.isEmpty()) {
                        GalleryMessage(
                            title = stringResource(R.string.gallery_empty_title),
                            message = stringResource(R.string.gallery_empty_message),
                            actionLabel = stringResource(R.string.gallery_retry),
                            onAction = { reloadVersion += 1 },
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        GalleryHint(
                            maxSelectable = resolvedMaxSelectable,
                            requiredSelectionCount = requiredSelectionCount,
                        )
                        // weight(1f) lets the grid fill the height left between the hint and the
                        // confirm bar.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentPadding = PaddingValues(2.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // Keyed by photo id so tiles keep their identity across reloads; the
                            // order below comes from the list position, e.g. with [a, b] photo b
                            // gives index 1 and so order 2, while an absent URI gives -1 and so
                            // null.
                            itemsIndexed(
                                items = state.photos,
                                key = { _, photo -> photo.id },
                            ) { index, photo ->
                                val selectedOrder = selectedUris.indexOf(photo.uri).takeIf { it >= 0 }?.plus(1)
                                // A URI in excludedUris disables the tile, but it can still be in
                                // selectedUris if it was picked before the set changed.
                                val excluded = photo.uri in excludedUris
                                DeviceGalleryTile(
                                    photo = photo,
                                    index = index,
                                    selectedOrder = selectedOrder,
                                    excluded = excluded,
                                    onClick = {
                                        selectedUris =
                                            when {
                                                // A tap on an excluded tile leaves the list as it
                                                // is.
                                                excluded -> selectedUris
                                                // Removing a URI renumbers the later ones: [a, b, c]
                                                // without b turns c from 3 into 2.
                                                selectedOrder != null -> selectedUris.filterNot { it == photo.uri }
                                                // Appends only while below the limit, e.g. with a
                                                // limit of 3, two picks allow a third and three
                                                // picks go to the toast branch.
                                                selectedUris.size < resolvedMaxSelectable -> selectedUris + photo.uri
                                                else -> {
                                                    // At the limit a short toast is shown and the same
                                                    // list is returned, so no state changes.
                                                    Toast
                                                        .makeText(context, limitReachedMessage, Toast.LENGTH_SHORT)
                                                        .show()
                                                    selectedUris
                                                }
                                            }
                                    },
                                )
                            }
                        }
                        // Passes the list as it stands at the moment of the click.
                        GalleryConfirmBar(
                            selectedCount = selectedUris.size,
                            maxSelectable = resolvedMaxSelectable,
                            requiredSelectionCount = requiredSelectionCount,
                            onConfirm = { onConfirm(selectedUris) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a back control at the start, centered titles and a selected-out-of-limit pill at the end,
 * all in one 64dp box.
 */
@Composable
private fun DeviceGalleryHeader(
    selectedCount: Int,
    maxSelectable: Int,
    onBack: () -> Unit,
) {
    // Read here because the semantics block below is not composable and cannot call
    // stringResource.
    val backDescription = stringResource(R.string.action_back)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 14.dp),
    ) {
        // The clip comes before clickable so the ripple keeps the rounded shape, and the padding
        // after clickable lies inside the touch area, making the tap target larger than the glyph.
        Text(
            text = "‹",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clip(RoundedCornerShape(999.dp))
                .semantics { contentDescription = backDescription }
                .clickable(role = Role.Button, onClick = onBack)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = PridarioInk,
            style = MaterialTheme.typography.headlineMedium,
        )
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.gallery_title),
                color = PridarioInk,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                text = stringResource(R.string.gallery_local_only),
                color = PridarioMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Shows the same count pair as the confirm bar and updates with each tap.
        Text(
            text = stringResource(R.string.gallery_selection_count, selectedCount, maxSelectable),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .clip(RoundedCornerShape(999.dp))
                .background(PridarioSoftPink)
                .padding(horizontal = 10.dp, vertical = 7.dp),
            color = PridarioPink,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * A one-line hint with a pink dot; a required count, when given, is shown instead of the limit.
 */
@Composable
private fun GalleryHint(
    maxSelectable: Int,
    requiredSelectionCount: Int?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(PridarioPink),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text =
                requiredSelectionCount?.let { count ->
                    stringResource(R.string.gallery_required_count, count)
                } ?: stringResource(R.string.gallery_limit, maxSelectable),
            color = PridarioMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Draws one square photo cell; selectedOrder is the 1-based pick position or null, and excluded
 * turns off clicks and adds a badge.
 */
@Composable
internal fun DeviceGalleryTile(
    photo: DeviceGalleryPhoto,
    index: Int,
    selectedOrder: Int?,
    excluded: Boolean,
    onClick: () -> Unit,
) {
    val selected = selectedOrder != null
    // The description is chosen in priority order: excluded, then picked with its order, then the
    // 1-based grid position, e.g. index 4 is read as photo 5.
    val photoDescription =
        when {
            excluded -> stringResource(R.string.gallery_already_added)
            selectedOrder != null -> stringResource(R.string.gallery_selected_description, selectedOrder)
            else -> stringResource(R.string.gallery_photo_description, index + 1)
        }
    // Role.Checkbox presents the tile as a toggle to accessibility services, and the clip before
    // clickable and border keeps both inside the 5dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(5.dp))
            .semantics {
                contentDescription = photoDescription
            }
            .clickable(
                enabled = !excluded,
                role = Role.Checkbox,
                onClick = onClick,
            )
            .then(
                if (selected) {
                    // Uses the same rounded shape as the clip so the pink border follows the
                    // corners.
                    Modifier.border(3.dp, PridarioPink, RoundedCornerShape(5.dp))
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image has no description of its own because the enclosing box's semantics already
        // holds it.
        LocalPhotoImage(
            uri = photo.uri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            maxDimension = 420,
            contentScale = ContentScale.Crop,
        )
        // Selection is checked first, so a tile that is both picked and excluded shows the order
        // badge, not the excluded badge.
        if (selected) {
            // A 10% pink wash over the whole photo marks it as picked, in addition to the border.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(PridarioPink.copy(alpha = 0.10f)),
            )
            GallerySelectionBadge(
                text = selectedOrder.toString(),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(7.dp),
            )
        } else if (excluded) {
            // A translucent dark pill at the bottom-left holds the excluded badge so it stays
            // readable over any photo.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(7.dp),
                shape = RoundedCornerShape(999.dp),
                color = Color.Black.copy(alpha = 0.58f),
            ) {
                galleryAlreadyAddedBadge()
            }
        }
    }
}

/**
 * A 30dp pink circle with a white ring that shows the pick number.
 */
@Composable
private fun GallerySelectionBadge(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(30.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(PridarioPink)
            .border(2.dp, Color.White, RoundedCornerShape(999.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun GalleryConfirmBar(
    selectedCount: Int,
    maxSelectable: Int,
    requiredSelectionCount: Int?,
    onConfirm: () -> Unit,
) {
    // Zero picks never pass; with a required count of 3, two picks keep the button off and three
    // enable it; with no required count, any count from 1 up is enough.
    val canConfirm = selectedCount > 0 && (requiredSelectionCount == null || selectedCount == requiredSelectionCount)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = PridarioSurface,
        shadowElevation = 14.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the spare width so the button stays at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.gallery_selection_count, selectedCount, maxSelectable),
                    color = PridarioInk,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = stringResource(R.string.gallery_privacy),
                    color = PridarioMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // Disabled until canConfirm holds; the label repeats the current count.
            Button(
                onClick = onConfirm,
                enabled = canConfirm,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PridarioPink, contentColor = Color.White),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 14.dp),
            ) {
                Text(
                    text = stringResource(R.string.gallery_confirm, selectedCount),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Shown instead of the whole photo body while permission is missing, with one button to ask again
 * and one to open settings.
 */
@Composable
private fun GalleryPermissionContent(
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 34.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PridarioBrandIcon(modifier = Modifier.size(76.dp))
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.gallery_permission_title),
            color = PridarioInk,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.gallery_permission_message),
            color = PridarioMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = onRequestPermission,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PridarioPink),
            contentPadding = PaddingValues(horizontal = 28.dp, vertical = 14.dp),
        ) {
            galleryPermissionAllowLabel()
        }
        TextButton(onClick = onOpenSettings) {
            galleryPermissionSettingsLabel()
        }
    }
}

/**
 * A centered status block; the spinner appears only with showProgress, the secondary text only
 * when message is given, and the action button only when both a label and a callback are given.
 */
@Composable
private fun GalleryMessage(
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    showProgress: Boolean = false,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        if (showProgress) {
            CircularProgressIndicator(
                modifier = Modifier.size(34.dp),
                color = PridarioPink,
                strokeWidth = 3.dp,
            )
            Spacer(modifier = Modifier.height(20.dp))
        }
        Text(
            text = title,
            color = PridarioInk,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        // The spacer sits inside the let, so no gap is left when there is no message.
        message?.let {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = it,
                color = PridarioMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Both parts are required, so a label without a callback draws nothing.
        if (actionLabel != null && onAction != null) {
            Spacer(modifier = Modifier.height(18.dp))
            TextButton(onClick = onAction) {
                Text(actionLabel, color = PridarioPink)
            }
        }
    }
}
