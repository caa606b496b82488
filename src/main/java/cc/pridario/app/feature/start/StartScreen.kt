/*
 * The start screen is built with Jetpack Compose. It receives every piece of app data as a
 * parameter: the photo count, the chosen style, the version name and the update-check state. User
 * actions go back out through callbacks, and the screen keeps only two saveable flags for the
 * settings dialog. One height check, below 760dp, switches the whole layout between fixed gaps and
 * weighted spacers that share the spare height. Private helpers draw the header gear, the
 * mode-card glyphs and the privacy shield directly on a Canvas. A scrollable strip of layout
 * thumbnails reads its definitions from LayoutCatalog.
 */
package cc.pridario.app.feature.start

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cc.pridario.app.R
import cc.pridario.app.core.model.LayoutId
import cc.pridario.app.core.model.PresentationStyle
import cc.pridario.app.core.update.UpdateCheckState
import cc.pridario.app.data.layout.LayoutCatalog
import cc.pridario.app.ui.components.LayoutThumbnail
import cc.pridario.app.ui.components.PridarioBrandIcon
import cc.pridario.app.ui.theme.PridarioCoral
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioMint
import cc.pridario.app.ui.theme.PridarioMuted
import cc.pridario.app.ui.theme.PridarioOutline
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSurface
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the home screen and the settings dialog. The parent owns all data: style taps, photo
 * picking, layout browsing, update checks and cache clearing are only reported through the
 * callbacks, and the matching values come back in as parameters on the next recomposition.
 */
@Composable
fun StartScreen(
    selectedPhotoCount: Int,
    selectedStyle: PresentationStyle,
    currentVersionName: String,
    updateCheckState: UpdateCheckState,
    onStyleSelected: (PresentationStyle) -> Unit,
    onSelectPhotos: () -> Unit,
    onBrowseLayouts: () -> Unit,
    onCheckForUpdates: () -> Unit,
    onClearTemporaryFiles: () -> Unit
) {
    // Opened by the header gear and closed by both dismiss and Done; it is saveable, so an open
    // dialog is restored after a configuration change.
    var showSettings by rememberSaveable { mutableStateOf(false) }
    // Set only after the clear-cache callback returns, and nothing here sets it back to false, so
    // the notice keeps showing each time the dialog is reopened while this state lives.
    var cacheFilesCleared by rememberSaveable { mutableStateOf(false) }

    // The insets and padding are applied in this modifier chain, so maxHeight below is the height
    // left for the content, not the full window height.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFFFFCFD), Color(0xFFFFF9FB), Color(0xFFF9FCFA))
                )
            )
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        // A 700dp content area counts as compact and uses the fixed gaps below. At 800dp the
        // showcase keeps a fixed 4:3 size, and the leftover height is split by the spacer weights
        // 1, 0.75, 0.35 and 0.9, which total 3. For example, 300dp of spare height becomes gaps of
        // 100, 75, 35 and 90dp.
        val compactHeight = maxHeight < 760.dp
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            StartHeader(onSettings = { showSettings = true })
            Spacer(Modifier.height(if (compactHeight) 4.dp else 8.dp))
            // When compact, weight(1f) makes the image absorb whatever height the fixed-size rows
            // leave. Otherwise its height follows its width, so a width of 360dp gives 270dp.
            HomeShowcase(
                modifier = if (compactHeight) {
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                } else {
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(4f / 3f)
                }
            )
            Spacer(Modifier.height(if (compactHeight) 4.dp else 8.dp))
            Text(
                stringResource(R.string.start_title),
                color = PridarioInk,
                style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center
            )
            // In tall mode these weighted spacers, not fixed gaps, set where the mode selector,
            // button and privacy row sit vertically.
            if (compactHeight) {
                Spacer(Modifier.height(8.dp))
            } else {
                Spacer(Modifier.weight(1f))
            }
            CreationModeSelector(
                selectedStyle = selectedStyle,
                onStyleSelected = onStyleSelected,
                compact = compactHeight
            )
            if (compactHeight) {
                Spacer(Modifier.height(10.dp))
            } else {
                Spacer(Modifier.weight(0.75f))
            }
            // A Box is used as the main button. clip runs before background and clickable, so both
            // the gradient and the ripple follow the rounded shape. A 29dp radius is half the 58dp
            // tall-mode height, which makes the ends fully round.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (compactHeight) 52.dp else 58.dp)
                    .clip(RoundedCornerShape(29.dp))
                    .background(Brush.horizontalGradient(listOf(PridarioPink, PridarioCoral)))
                    .clickable(role = Role.Button, onClick = onSelectPhotos),
                contentAlignment = Alignment.Center
            ) {
                // A count of 3 picks the plural form for 3 and also passes 3 as the format
                // argument. A count of zero or below falls back to the plain select-photos text.
                Text(
                    if (selectedPhotoCount > 0) {
                        pluralStringResource(
                            id = R.plurals.start_reselect_photos,
                            count = selectedPhotoCount,
                            selectedPhotoCount
                        )
                    } else {
                        stringResource(R.string.start_select_photos)
                    },
                    color = PridarioSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            if (compactHeight) {
                Spacer(Modifier.height(7.dp))
            } else {
                Spacer(Modifier.weight(0.35f))
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                PrivacyShield()
                Spacer(Modifier.width(9.dp))
                Text(
                    stringResource(R.string.start_privacy),
                    color = PridarioMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            if (compactHeight) {
                Spacer(Modifier.height(10.dp))
            } else {
                Spacer(Modifier.weight(0.9f))
            }
            LayoutQuickAccess(compact = compactHeight, onBrowseLayouts = onBrowseLayouts)
        }
    }

    // The dialog sits outside BoxWithConstraints, so it is not affected by the screen's padding or
    // height checks.
    if (showSettings) {
        AlertDialog(
            onDismissRequest = { showSettings = false },
            confirmButton = {
                TextButton(onClick = { showSettings = false }) { Text(stringResource(R.string.settings_done)) }
            },
            title = { Text(stringResource(R.string.settings_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        stringResource(R.string.settings_privacy_summary)
                    )
                    Text(
                        stringResource(R.string.settings_language_system),
                        color = PridarioMuted
                    )
                    Text(
                        stringResource(R.string.settings_version, currentVersionName),
                        color = PridarioMuted
                    )
                    // The IDLE state adds nothing, so before the first check the dialog shows only
                    // its fixed texts and buttons.
                    when (updateCheckState) {
                        UpdateCheckState.IDLE -> Unit
                        UpdateCheckState.CHECKING -> Text(
                            stringResource(R.string.settings_update_checking),
                            color = PridarioMuted
                        )

                        UpdateCheckState.UP_TO_DATE -> Text(
                            stringResource(R.string.settings_up_to_date),
                            color = PridarioMint
                        )

                        UpdateCheckState.FAILED -> Text(
                            stringResource(R.string.settings_update_failed),
                            color = PridarioPink
                        )
                    }

                    if (cacheFilesCleared) {
                        Text(
                            stringResource(R.string.settings_cache_cleared),
                            color = PridarioMint
                        )
                    }
                    // The button is disabled while the state is CHECKING, so onCheckForUpdates
                    // cannot fire again until the parent moves the state on. Its label repeats the
                    // checking text meanwhile.
                    TextButton(
                        onClick = onCheckForUpdates,
                        enabled = updateCheckState != UpdateCheckState.CHECKING
                    ) {
                        Text(
                            if (updateCheckState == UpdateCheckState.CHECKING) {
                                stringResource(R.string.settings_update_checking)
                            } else {
                                stringResource(R.string.settings_check_update)
                            }
                        )
                    }
                    // The callback returns nothing, so the cleared notice appears as soon as it
                    // returns, whatever the clearing actually did.
                    TextButton(
                        onClick = {
                            onClearTemporaryFiles()
                            cacheFilesCleared = true
                        }
                    ) {
                        Text(stringResource(R.string.settings_clear_cache))
                    }
                }
            }
        )
    }
}

/**
 * A full-width row: the brand icon and app name sit on the left, and the weighted spacer pushes
 * the hand-drawn settings gear to the right edge.
 */
@Composable
private fun StartHeader(onSettings: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        PridarioBrandIcon(
            modifier = Modifier.size(48.dp),
            contentDescription = stringResource(R.string.app_name)
        )
        Spacer(Modifier.width(12.dp))
        Text(
            stringResource(R.string.app_name),
            color = PridarioInk,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.weight(1f))
        // stringResource is a composable call, so it must be read here; the semantics lambda that
        // uses it is not a composable context.
        val desc = stringResource(R.string.start_settings)
        // The modifiers make a 48dp touch target. clip runs before clickable so the ripple is
        // circular, and the final 10dp padding shrinks the drawing area to 28dp without shrinking
        // the hit area.
        Canvas(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(999.dp))
                .clickable(role = Role.Button, onClick = onSettings)
                .semantics { contentDescription = desc }
                .padding(10.dp)
        ) {
            // In the 28dp drawing area the ring radius is 0.32 of the shorter side, about 9dp. The
            // spokes run from 0.95 to 1.35 of that, about 8.5 to 12dp from the centre, so they
            // stay inside the 14dp half-width.
            val center = Offset(size.width / 2f, size.height / 2f)
            val radius = size.minDimension * .32f
            // Eight steps of PI/4 place a spoke every 45 degrees, starting at the positive x-axis.
            // The 3.2f stroke widths are in pixels, not dp.
            repeat(8) { i ->
                val angle = Math.PI / 4 * i
                drawLine(
                    PridarioMuted,
                    Offset(
                        center.x + (cos(angle) * (radius * .95f)).toFloat(),
                        center.y + (sin(angle) * (radius * .95f)).toFloat()
                    ),
                    Offset(
                        center.x + (cos(angle) * (radius * 1.35f)).toFloat(),
                        center.y + (sin(angle) * (radius * 1.35f)).toFloat()
                    ),
                    strokeWidth = 3.2f
                )
            }
            // An outer ring over the spoke roots, and a smaller hub ring at 0.13 of the shorter
            // side.
            drawCircle(PridarioMuted, radius, center, style = Stroke(3.2f))
            drawCircle(PridarioMuted, size.minDimension * .13f, center, style = Stroke(3.2f))
        }
    }
}

/**
 * ContentScale.Fit keeps the whole image visible inside whatever bounds the caller's modifier
 * sets, whether that is the weighted height or the 4:3 box.
 */
@Composable
private fun HomeShowcase(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.pridario_home_showcase_v3_first_choice),
        contentDescription = stringResource(R.string.start_showcase_description),
        modifier = modifier,
        contentScale = ContentScale.Fit
    )
}

/**
 * Adds one card for each PresentationStyle entry, in declaration order. weight(1f) gives every
 * card the same share of the row width, and a card is marked selected by plain equality with
 * selectedStyle.
 */
@Composable
private fun CreationModeSelector(
    selectedStyle: PresentationStyle,
    onStyleSelected: (PresentationStyle) -> Unit,
    compact: Boolean
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.start_choose_mode),
            color = PridarioInk,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(if (compact) 7.dp else 10.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            PresentationStyle.entries.forEach { style ->
                CreationModeCard(
                    style = style,
                    selected = style == selectedStyle,
                    onClick = { onStyleSelected(style) },
                    modifier = Modifier.weight(1f),
                    compact = compact
                )
            }
        }
    }
}

/**
 * selectable with the RadioButton role gives the group radio semantics. The shared 18dp shape
 * keeps the clip and the border aligned. The padding comes after selectable, so taps count across
 * the whole card, padding included.
 */
@Composable
private fun CreationModeCard(
    style: PresentationStyle,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean
) {
    val iconColor = if (selected) PridarioPink else PridarioMuted
    Column(
        modifier = modifier
            .height(if (compact) 68.dp else 76.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) PridarioSoftPink else PridarioSurface)
            .border(
                width = 1.dp,
                color = if (selected) PridarioPink else PridarioOutline,
                shape = RoundedCornerShape(18.dp)
            )
            .selectable(
                selected = selected,
                role = Role.RadioButton,
                onClick = onClick
            )
            .padding(horizontal = 6.dp, vertical = if (compact) 7.dp else 9.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CreationModeGlyph(style = style, tint = iconColor, compact = compact)
        Text(
            stringResource(style.labelResource),
            color = if (selected) PridarioPink else PridarioInk,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1
        )
    }
}

/**
 * Each glyph is drawn in fractions of the canvas size, so the same drawing scales between the 25dp
 * and 28dp sizes.
 */
@Composable
private fun CreationModeGlyph(
    style: PresentationStyle,
    tint: Color,
    compact: Boolean
) {
    Canvas(modifier = Modifier.size(if (compact) 25.dp else 28.dp)) {
        val corner = CornerRadius(size.minDimension * .1f)
        when (style) {
            // Four tiles, each 0.42 of the side, placed at 0 and 0.58, which leaves a 0.16 gap. On
            // a 28dp canvas that is roughly 11.8dp tiles with a 4.5dp gap.
            PresentationStyle.STANDARD -> {
                val tileSize = Size(size.width * .42f, size.height * .42f)
                listOf(
                    Offset(0f, 0f),
                    Offset(size.width * .58f, 0f),
                    Offset(0f, size.height * .58f),
                    Offset(size.width * .58f, size.height * .58f)
                ).forEach { topLeft ->
                    drawRoundRect(
                        color = tint,
                        topLeft = topLeft,
                        size = tileSize,
                        cornerRadius = corner
                    )
                }
            }

            // A tinted backdrop at 24% alpha fills the canvas. An outlined portrait rectangle sits
            // centred on it, with insets of 0.23+0.54+0.23 across and 0.12+0.76+0.12 down.
            PresentationStyle.BLURRED -> {
                drawRoundRect(
                    color = tint.copy(alpha = .24f),
                    cornerRadius = corner
                )
                drawRoundRect(
                    color = tint,
                    topLeft = Offset(size.width * .23f, size.height * .12f),
                    size = Size(size.width * .54f, size.height * .76f),
                    cornerRadius = corner,
                    style = Stroke(width = size.minDimension * .08f)
                )
            }

            // An outline around the whole canvas, plus a filled rectangle centred across
            // (0.17+0.66+0.17). It ends at 0.68 of the height, leaving the lower 0.32 empty.
            PresentationStyle.PHOTO_FRAME -> {
                drawRoundRect(
                    color = tint,
                    cornerRadius = corner,
                    style = Stroke(width = size.minDimension * .09f)
                )
                drawRect(
                    color = tint,
                    topLeft = Offset(size.width * .17f, size.height * .14f),
                    size = Size(size.width * .66f, size.height * .54f)
                )
            }
        }
    }
}

/**
 * A title row with a right-aligned "view all" link, then the preview strip. The link is the only
 * tap target here.
 */
@Composable
private fun LayoutQuickAccess(compact: Boolean, onBrowseLayouts: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                stringResource(R.string.start_try_layouts),
                color = PridarioInk,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.weight(1f))
            // The arrow is added in code, not taken from the string resource.
            Text(
                stringResource(R.string.start_view_all) + "  ›",
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .clickable(role = Role.Button, onClick = onBrowseLayouts)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                color = PridarioPink,
                style = MaterialTheme.typography.labelLarge
            )
        }
        Spacer(if (compact) Modifier.height(6.dp) else Modifier.height(9.dp))
        LayoutPreviewStrip(compact = compact)
    }
}

/**
 * This is a when expression over the enum with no else branch, so adding a PresentationStyle entry
 * will not compile until it is mapped here.
 */
private val PresentationStyle.labelResource: Int
    get() = when (this) {
        PresentationStyle.STANDARD -> R.string.editor_mode_standard
        PresentationStyle.BLURRED -> R.string.editor_mode_blurred
        PresentationStyle.PHOTO_FRAME -> R.string.editor_mode_photo_frame
    }

/**
 * Draws the shield shape, which mirrors around x = 0.5 (0.88/0.12, 0.82/0.18, 0.68/0.32). Two
 * quadratic curves meet at the bottom centre. A check mark is drawn on top, made of two
 * surface-coloured lines that meet at (0.45, 0.63).
 */
@Composable
private fun PrivacyShield() {
    Canvas(Modifier.size(22.dp)) {
        val path = Path().apply {
            moveTo(size.width / 2f, 0f)
            lineTo(size.width * .88f, size.height * .18f)
            lineTo(size.width * .82f, size.height * .7f)
            quadraticTo(size.width * .68f, size.height * .9f, size.width / 2f, size.height)
            quadraticTo(
                size.width * .32f,
                size.height * .9f,
                size.width * .18f,
                size.height * .7f
            )
            lineTo(size.width * .12f, size.height * .18f)
            close()
        }
        drawPath(path, PridarioMint)
        drawLine(
            PridarioSurface,
            Offset(size.width * .32f, size.height * .5f),
            Offset(size.width * .45f, size.height * .63f),
            strokeWidth = 2.5f
        )
        drawLine(
            PridarioSurface,
            Offset(size.width * .45f, size.height * .63f),
            Offset(size.width * .7f, size.height * .36f),
            strokeWidth = 2.5f
        )
    }
}

/**
 * A fixed set of five layout ids, in display order. Each id is looked up through LayoutCatalog and
 * drawn in a fixed-width box. horizontalScroll lets the row run past the screen width when the
 * boxes and gaps do not fit.
 */
@Composable
private fun LayoutPreviewStrip(compact: Boolean) {
    val ids = listOf(
        LayoutId.SINGLE,
        LayoutId.DUO_HORIZONTAL,
        LayoutId.DUO_VERTICAL,
        LayoutId.GRID_2,
        LayoutId.HORIZONTAL
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 9.dp else 11.dp),
        verticalAlignment = Alignment.Top
    ) {
        ids.forEach { id ->
            Box(
                modifier = Modifier
                    .width(if (compact) 61.dp else 71.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(PridarioSurface)
                    .padding(if (compact) 6.dp else 7.dp),
                contentAlignment = Alignment.TopStart
            ) {
                LayoutThumbnail(definition = LayoutCatalog.get(id))
            }
        }
    }
}
