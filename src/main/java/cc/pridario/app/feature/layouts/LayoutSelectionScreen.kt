/*
 * Shows a layout picker for a set of chosen photos: a header with back and continue actions, a
 * scrolling strip of the photos, an optional recommended section, a photo-count pill and a grid of
 * every layout that fits the photo count. LayoutSelectionScreen gets the fitting layouts from
 * LayoutCatalog, ranks them with LayoutRecommendationEngine and resolves one effective selection
 * that both sections highlight. The caller owns the selection: cards only report taps through
 * onLayoutSelected, and a LaunchedEffect sends the resolved default upward when the given id is
 * null or does not fit. LayoutSection arranges cards in fixed-width rows, and LayoutChoiceCard
 * styles each card by its selected and best flags.
 */
package cc.pridario.app.feature.layouts

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cc.pridario.app.R
import cc.pridario.app.core.geometry.LayoutRecommendationEngine
import cc.pridario.app.core.model.CanvasRatio
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.EditorPhoto
import cc.pridario.app.core.model.LayoutDefinition
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.data.layout.LayoutCatalog
import cc.pridario.app.ui.components.LayoutThumbnail
import cc.pridario.app.ui.components.LocalPhotoImage
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioOutline
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSurface

/**
 * Holds no selection state of its own; the highlighted layout is derived on every composition from
 * selectedLayoutId, the photo count and the ranking, so the caller must feed each reported id back
 * in for the highlight to move.
 */
@Composable
fun LayoutSelectionScreen(
    photos: List<EditorPhoto>,
    selectedLayoutId: LayoutId?,
    onBack: () -> Unit,
    onLayoutSelected: (LayoutId) -> Unit,
    onContinue: () -> Unit,
) {
    // Keyed on the count alone, so swapping photos while keeping the same number reuses the cached
    // list and does not query the catalog again.
    val compatibleLayouts = remember(photos.size) { LayoutCatalog.compatibleForImageCount(photos.size) }
    // Recomputed when the photo list or the compatible list changes; the ranking always uses the
    // square logical canvas, a 1080 by 1080 output, a gap of 16 and a padding of 20, whatever
    // ratio the editor later uses.
    val recommendations = remember(photos, compatibleLayouts) {
        LayoutRecommendationEngine.recommend(
            photos = photos,
            candidates = compatibleLayouts,
            canvasSize = CanvasRatio.SQUARE.logicalSize,
            outputSize = CanvasSize(1080.0, 1080.0),
            gap = 16.0,
            padding = 20.0,
        )
    }
    // Keep the given selection only if it fits the photo count; otherwise use the top recommendation or the first compatible layout.
    val effectiveSelection = selectedLayoutId
        ?.takeIf { id -> compatibleLayouts.any { it.id == id } }
        ?: recommendations.firstOrNull()?.layoutId
        ?: compatibleLayouts.first().id

    // Runs after composition whenever either id changes and reports the resolved default only when
    // it differs from the caller's value. For example, a null selectedLayoutId with top
    // recommendation X calls onLayoutSelected(X); once the caller passes X back, the ids match and
    // nothing more happens, so it does not loop.
    LaunchedEffect(effectiveSelection, selectedLayoutId) {
        if (selectedLayoutId != effectiveSelection) onLayoutSelected(effectiveSelection)
    }

    // The safe-drawing insets are applied as outer padding, so no item draws under system bars;
    // the bottom content padding adds 28dp after the last grid row.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(PridarioSurface)
            .padding(WindowInsets.safeDrawing.asPaddingValues()),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        item { LayoutSelectionHeader(onBack = onBack, onContinue = onContinue) }
        item { SelectedPhotosStrip(photos = photos) }
        // With fewer than two recommendations the section is left out, though a single
        // recommendation can still supply the default selection above.
        if (recommendations.size >= 2) {
            item {
                LayoutSection(
                    title = stringResource(R.string.layout_recommended),
                    definitions = recommendations.map { LayoutCatalog.get(it.layoutId) },
                    selectedLayoutId = effectiveSelection,
                    onLayoutSelected = onLayoutSelected,
                    markFirstAsBest = true,
                )
            }
        }
        item { PhotoCountPill(photoCount = photos.size) }
        item {
            // The count is passed both as the plural quantity and as the format argument, so the
            // title picks the right plural form and shows the number.
            LayoutSection(
                title = pluralStringResource(
                    R.plurals.layout_for_photo_count,
                    photos.size,
                    photos.size,
                ),
                definitions = compatibleLayouts,
                selectedLayoutId = effectiveSelection,
                onLayoutSelected = onLayoutSelected,
            )
        }
    }
}

/**
 * Internal with overridable string resources, so another screen in the module can reuse this bar
 * with its own title and action label.
 */
@Composable
internal fun LayoutSelectionHeader(
    onBack: () -> Unit,
    onContinue: () -> Unit,
    @StringRes title: Int = R.string.layout_selection_title,
    @StringRes action: Int = R.string.layout_continue,
) {
    val backDescription = stringResource(R.string.action_back)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters here: clip comes before clickable so the ripple follows the pill
        // shape, and the trailing padding sits inside the clickable area, enlarging the touch
        // target beyond the glyph.
        Text(
            text = "‹",
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .semantics { contentDescription = backDescription }
                .clickable(onClick = onBack, role = Role.Button)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            color = PridarioInk,
            style = MaterialTheme.typography.headlineMedium,
        )
        // This spacer and the one after the title share the free width equally, centring the title
        // between the two actions rather than across the whole row when their widths differ.
        Spacer(Modifier.weight(1f))
        Text(
            text = stringResource(title),
            color = PridarioInk,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.weight(1f))
        // The padding follows clickable, so the whole padded pill responds to taps.
        Text(
            text = stringResource(action),
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .clickable(onClick = onContinue)
                .padding(horizontal = 10.dp, vertical = 9.dp),
            color = PridarioPink,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

@Composable
private fun SelectedPhotosStrip(photos: List<EditorPhoto>) {
    // Padding comes after horizontalScroll, so the 20dp inset belongs to the scrolled content and
    // moves with it instead of clipping the strip's edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each photo is drawn as an 84dp square with 13dp corners and no content description.
        photos.forEach { photo ->
            LocalPhotoImage(
                photo.uri,
                null,
                Modifier.size(84.dp).clip(RoundedCornerShape(13.dp)),
                360,
            )
        }
    }
}

@Composable
private fun PhotoCountPill(photoCount: Int) {
    // Draws a light full-width track with 6dp inner padding and centres a pink pill inside it;
    // each padding after a clip and background insets the content within that shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(999.dp))
            .background(Color(0xFFFAFAFA))
            .padding(6.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(PridarioPink)
                .padding(horizontal = 28.dp, vertical = 8.dp),
        ) {
            Text(
                text = pluralStringResource(
                    R.plurals.layout_photo_count_pill,
                    photoCount,
                    photoCount,
                ),
                color = PridarioSurface,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

@Composable
private fun LayoutSection(
    title: String,
    definitions: List<LayoutDefinition>,
    selectedLayoutId: LayoutId,
    onLayoutSelected: (LayoutId) -> Unit,
    markFirstAsBest: Boolean = false,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = title,
            color = PridarioInk,
            style = MaterialTheme.typography.titleMedium,
        )
        // Recommended layouts go three per row and all others two per row; for example five
        // compatible layouts give rows of two, two and one.
        definitions.chunked(if (markFirstAsBest) 3 else 2).forEach { rowDefinitions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the first card of the whole list can get the badge: it must open its row,
                // the section must mark a best match, and it must equal definitions.first().
                rowDefinitions.forEachIndexed { indexInRow, definition ->
                    LayoutChoiceCard(
                        definition = definition,
                        selected = definition.id == selectedLayoutId,
                        best = markFirstAsBest &&
                            indexInRow == 0 &&
                            definitions.first() == definition,
                        onClick = { onLayoutSelected(definition.id) },
                        modifier = Modifier.weight(1f),
                    )
                }
                // Pads a short last row with weighted spacers so its cards keep the same width as
                // full rows; for five layouts in two columns the last row gets one card and one
                // spacer.
                repeat((if (markFirstAsBest) 3 else 2) - rowDefinitions.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun LayoutChoiceCard(
    definition: LayoutDefinition,
    selected: Boolean,
    best: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passing onClick to Card makes the whole card clickable; selection changes the container
    // colour and both the width and the colour of the border.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) PridarioSoftPink else PridarioSurface,
        ),
        border = BorderStroke(
            width = if (selected) 1.5.dp else 1.dp,
            color = if (selected) PridarioPink else PridarioOutline,
        ),
        onClick = onClick,
    ) {
        Column(
            modifier = Modifier.padding(9.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The Box stacks the badge over the thumbnail, aligned to its top-start corner.
            Box {
                LayoutThumbnail(definition = definition)
                if (best) {
                    Text(
                        text = stringResource(R.string.layout_best_match),
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(5.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(PridarioPink)
                            .padding(horizontal = 7.dp, vertical = 3.dp),
                        color = PridarioSurface,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // The label is limited to one line and ellipsized so cards in a row keep equal
            // heights; selection turns it pink and bold.
            Text(
                text = stringResource(definition.id.labelResource()),
                modifier = Modifier.fillMaxWidth(),
                color = if (selected) PridarioPink else PridarioInk,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
