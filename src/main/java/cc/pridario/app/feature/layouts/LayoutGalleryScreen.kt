/*
 * Shows every layout from LayoutCatalog, grouped by how many images each holds, lets the user pick
 * one, and sends the chosen LayoutId to onUseLayout when the pill button in the bottom bar is
 * tapped. LayoutGalleryScreen holds the one piece of state, the selected layout's stableId, kept
 * with rememberSaveable so it lasts through recreation. It passes that id and a setter down
 * through LayoutGroup to each LayoutCard, which compares the id with its own to decide how to draw
 * itself. GalleryHeader only forwards back taps to onBack.
 */
package cc.pridario.app.feature.layouts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cc.pridario.app.R
import cc.pridario.app.core.model.LayoutDefinition
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.data.layout.LayoutCatalog
import cc.pridario.app.ui.components.LayoutThumbnail
import cc.pridario.app.ui.theme.PridarioCoral
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioOutline
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSubtle
import cc.pridario.app.ui.theme.PridarioSurface

@Composable
fun LayoutGalleryScreen(
    onBack: () -> Unit,
    onUseLayout: (LayoutId) -> Unit,
) {
    // groupBy keeps catalog order inside each group, and toSortedMap orders the groups by
    // ascending image count, so layouts with counts 3, 1, 2 come out as groups 1, 2, 3.
    val groupedLayouts = LayoutCatalog.all.groupBy { it.imageCount }.toSortedMap()
    // The saved state is the stableId string, not the LayoutId itself, and the first visit starts
    // with GRID_2 selected.
    var selectedLayoutId by rememberSaveable { mutableStateOf(LayoutId.GRID_2.stableId) }
    // first throws NoSuchElementException if no entry has a matching stableId, so the saved string
    // must always be one taken from a LayoutId.
    val selectedLayout = LayoutId.entries.first { it.stableId == selectedLayoutId }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.safeDrawing,
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(PridarioSurface)
                    .padding(horizontal = 20.dp, vertical = 12.dp),
            ) {
                // clip comes before clickable, so the ripple and the touch area follow the 29dp
                // corners, which are half the 58dp height and give a full pill. Each tap passes
                // whatever selectedLayout holds at the latest recomposition.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp)
                        .clip(RoundedCornerShape(29.dp))
                        .background(Brush.horizontalGradient(listOf(PridarioPink, PridarioCoral)))
                        .clickable(role = Role.Button) { onUseLayout(selectedLayout) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.layout_gallery_use_selected),
                        color = PridarioSurface,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xFFFFFBFC), Color(0xFFFFF8FA), Color(0xFFF7FCF9)),
                    ),
                )
                .padding(innerPadding),
        ) {
            // The header, subtitle and each image-count group are separate lazy items, spaced 24dp
            // apart.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                item {
                    GalleryHeader(onBack = onBack)
                }
                // layoutGallerySubtitle is passed straight in as the item's composable content
                // rather than wrapped in a new lambda.
                item(content = layoutGallerySubtitle)
                // Each group is one lazy item keyed by its image count, and these keys stay unique
                // because they come from map keys.
                groupedLayouts.forEach { (imageCount, layouts) ->
                    item(key = "group-$imageCount") {
                        // Selecting a card writes its stableId back into the saved state, which
                        // recomposes every group against the new selection.
                        LayoutGroup(
                            imageCount = imageCount,
                            definitions = layouts,
                            selectedLayoutId = selectedLayoutId,
                            onLayoutSelected = { selectedLayoutId = it.stableId },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GalleryHeader(onBack: () -> Unit) {
    // The description is resolved here because stringResource is composable and cannot be called
    // inside the semantics block below.
    val backDescription = stringResource(R.string.action_back)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
    ) {
        // A 999dp corner radius is larger than half of the 44dp size, so the shape clamps to a
        // circle. The semantics label lets accessibility services read the bare glyph button as
        // the back action.
        Box(
            modifier = Modifier
                .size(44.dp)
                .align(Alignment.CenterStart)
                .clip(RoundedCornerShape(999.dp))
                .semantics { contentDescription = backDescription }
                .clickable(role = Role.Button, onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "‹",
                color = PridarioInk,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        // Centring in the full-width box keeps the title centred on the screen whatever width the
        // back button has.
        Text(
            text = stringResource(R.string.layout_gallery_title),
            modifier = Modifier.align(Alignment.Center),
            color = PridarioInk,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun LayoutGroup(
    imageCount: Int,
    definitions: List<LayoutDefinition>,
    selectedLayoutId: String,
    onLayoutSelected: (LayoutId) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Bottom,
        ) {
            // imageCount is passed twice, once to choose the plural form and once as the format
            // argument. The count label below does the same with definitions.size.
            Text(
                text = pluralStringResource(R.plurals.layout_gallery_group_title, imageCount, imageCount),
                color = PridarioInk,
                style = MaterialTheme.typography.titleMedium,
            )
            // The weighted spacer pushes the count label to the right edge, and bottom alignment
            // lines up the two text styles on their baseline area.
            Spacer(Modifier.weight(1f))
            Text(
                text = pluralStringResource(R.plurals.layout_gallery_group_count, definitions.size, definitions.size),
                color = PridarioSubtle,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // chunked(2) splits the definitions into rows of two, so five layouts give rows of sizes
        // 2, 2 and 1.
        definitions.chunked(2).forEach { rowDefinitions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card has weight 1f, so two cards share the row equally after the 12dp gap.
                rowDefinitions.forEach { definition ->
                    LayoutCard(
                        definition = definition,
                        selected = definition.id.stableId == selectedLayoutId,
                        modifier = Modifier.weight(1f),
                        onClick = { onLayoutSelected(definition.id) },
                    )
                }
                // Keep a lone card at half width
                if (rowDefinitions.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun LayoutCard(
    definition: LayoutDefinition,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected state changes the container colour, the border width and colour, and the
    // elevation together, so the chosen card stands out in several ways at once.
    Card(
        modifier = modifier,
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) PridarioSoftPink else PridarioSurface,
        ),
        border = BorderStroke(
            width = if (selected) 1.5.dp else 1.dp,
            color = if (selected) PridarioPink else PridarioOutline,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (selected) 2.dp else 0.dp),
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The thumbnail is drawn from the whole definition, and the label and selection tag
            // sit 10dp below it.
            LayoutThumbnail(definition)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets a long label shrink to one ellipsized line, so the selected tag
                // beside it keeps its full width.
                Text(
                    text = stringResource(definition.id.labelResource()),
                    modifier = Modifier.weight(1f),
                    color = if (selected) PridarioPink else PridarioInk,
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The spacer and the "selected" tag are added only to the card whose id matches
                // the current selection.
                if (selected) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = stringResource(R.string.layout_gallery_selected),
                        color = PridarioPink,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
