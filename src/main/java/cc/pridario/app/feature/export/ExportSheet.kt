/*
 * Shows a bottom-anchored dialog where the user picks an output size for the current collage,
 * renders it to a PNG with PngExporter, then saves that PNG to the gallery or hands it to a share
 * chooser. The selected preset decides `target`, which drives both the preview and the render
 * through `exportState`. `createExport` renders at most once per selection and keeps the result in
 * `exportedPng`, and picking another size clears it. The `busy` flag blocks repeated taps and
 * disables both buttons while work runs. On Android 9 and older, saving first goes through a
 * storage permission request, and `awaitingPermission` carries that request through to the
 * launcher callback.
 */
package cc.pridario.app.feature.export

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import cc.pridario.app.R
import cc.pridario.app.core.analytics.AnalyticsTracker
import cc.pridario.app.core.analytics.analyticsValue
import cc.pridario.app.core.export.ExportedPng
import cc.pridario.app.core.export.PngExporter
import cc.pridario.app.core.image.LocalPhotoBitmapRepository
import cc.pridario.app.core.model.CanvasSize
import cc.pridario.app.core.model.ExportPreset
import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.ExportPresets
import cc.pridario.app.core.model.StandardEditorState
import cc.pridario.app.feature.editor.CollagePreview
import cc.pridario.app.ui.theme.PridarioInk
import cc.pridario.app.ui.theme.PridarioMuted
import cc.pridario.app.ui.theme.PridarioOutline
import cc.pridario.app.ui.theme.PridarioPink
import cc.pridario.app.ui.theme.PridarioCoral
import cc.pridario.app.ui.theme.PridarioSoftPink
import cc.pridario.app.ui.theme.PridarioSurface
import kotlinx.coroutines.launch

@Composable
fun ExportSheet(
    state: StandardEditorState,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val repository = LocalPhotoBitmapRepository.current
    val scope = rememberCoroutineScope()
    // These strings are resolved here because `stringResource` is composable and cannot be called
    // inside the coroutine callbacks and click lambdas below.
    val exportFailed = stringResource(R.string.export_failed)
    val exportSaved = stringResource(R.string.export_saved)
    val permissionDenied = stringResource(R.string.export_permission_denied)
    val shareChooserTitle = stringResource(R.string.export_share_chooser)
    val closeDescription = stringResource(R.string.action_close)
    // Keyed on the canvas ratio so it is recomputed only when the ratio changes; a null result
    // means no preset matches, and the extra "current ratio" card is then shown.
    val initialPresetId = remember(state.canvasRatio) {
        ExportPresets.initialIdFor(state.canvasRatio)
    }
    // Also keyed on the ratio, so a ratio change resets the choice to the initial preset, while a
    // plain recomposition keeps the user's pick.
    var selectedPresetId by remember(state.canvasRatio) {
        mutableStateOf<ExportPresetId?>(initialPresetId)
    }
    // Holds the last rendered file so that save and share can reuse it; only the size cards set it
    // back to null.
    var exportedPng by remember { mutableStateOf<ExportedPng?>(null) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    // True only between launching the permission request and getting its result.
    var awaitingPermission by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // Recomputed on every recomposition, so the preview, the size label and the next render all
    // follow the current selection.
    val target = ExportPresets.resolve(state.canvasRatio, selectedPresetId)
    // The editor state with its ratio replaced by the target's, so the preview shows the same
    // layout that will be rendered.
    val exportState = state.copy(canvasRatio = target.canvasRatio)

    // Called only after a gallery save succeeds or after the share chooser has been opened;
    // `destination` is "save" or "share", and the size is sent as whole pixels.
    fun trackCompletedExport(destination: String) {
        AnalyticsTracker.trackEditorExport(
            context,
            state.layoutId.stableId,
            state.presentationStyle.analyticsValue(),
            state.photos.size,
            selectedPresetId.analyticsValue(),
            target.outputSize.width.toInt(),
            target.outputSize.height.toInt(),
            destination,
        )
    }

    // Renders the PNG if needed and passes it to `onReady`; it returns without doing anything
    // while `busy` is set, so a second tap during a render or save is dropped.
    fun createExport(onReady: (ExportedPng) -> Unit) {
        if (busy) {
            return
        }
        // Reuse the rendered file as long as it is still in the cache.
        val cached = exportedPng
        // The cached PNG lives in the cache directory, which can be cleared outside the app, so
        // the file is checked and re-rendered if it is gone.
        if (cached != null && cached.file.exists()) {
            onReady(cached)
            return
        }

        // Set before launching so both buttons are disabled before the coroutine starts; the old
        // status line is cleared.
        busy = true
        statusMessage = null
        // Snapshot of the selection this render is for; `selectedPresetId` below reads the live
        // state, so the two can differ once the render finishes.
        val renderedPresetId = selectedPresetId
        scope.launch {
            runCatching {
                // Uses the `exportState` and `target` captured when this function was created,
                // which are the selection at tap time.
                PngExporter.renderToCache(context, exportState, target.outputSize, repository)
            }.onSuccess { exported ->
                // A size chosen while rendering has cleared the cache, so this render is kept only
                // if the selection is still the one it was made for.
                if (selectedPresetId == renderedPresetId) exportedPng = exported
                // `busy` is cleared before `onReady`, so the save path can set it again at once
                // and nothing can start in between.
                busy = false
                onReady(exported)
            }.onFailure { error ->
                busy = false
                // Falls back to the generic text when the exception carries no message.
                statusMessage = error.message ?: exportFailed
            }
        }
    }

    // Chains a render (or a cached file) with a gallery save; the status line and the analytics
    // event are set only when the save succeeds.
    fun saveExport() {
        createExport { exported ->
            busy = true
            scope.launch {
                runCatching {
                    PngExporter.saveToGallery(context, exported)
                }.onSuccess {
                    busy = false
                    statusMessage = exportSaved
                    trackCompletedExport("save")
                }.onFailure { error ->
                    busy = false
                    statusMessage = error.message ?: exportFailed
                }
            }
        }
    }

    // Receives the permission result; a save runs only if it was granted and this sheet asked for
    // it, and a denial shows the denial message.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted && awaitingPermission) {
            saveExport()
        }
        if (!granted) {
            statusMessage = permissionDenied
        }
        // Reset in every case, so a later result that this sheet did not ask for cannot start a
        // save.
        awaitingPermission = false
    }

    // Example: on API 28 without the permission, a permission request is launched first; on API 29
    // and above, the save starts at once whatever the permission state is.
    val requestSave = {
        // Writing to shared storage needs the legacy permission up to Android 9.
        val needsPermission = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED
        if (needsPermission) {
            // Set before the launch so the callback can tell this request apart from any other
            // result.
            awaitingPermission = true
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            saveExport()
        }
    }

    // Turning off the platform width lets the content fill the window, so the scrim covers the
    // whole screen and the surface sits at the bottom like a sheet.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.50f)),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(topStart = 30.dp, topEnd = 30.dp),
                color = PridarioSurface,
            ) {
                Column(
                    modifier = Modifier
                        .padding(WindowInsets.safeDrawing.asPaddingValues())
                        .padding(horizontal = 22.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Drag handle drawn only for looks; it has no gesture handler.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .size(width = 44.dp, height = 4.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(PridarioOutline),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Same width as the 40 dp close button, so the weighted title is centred
                        // on the sheet, not just in the space left over.
                        Spacer(modifier = Modifier.width(40.dp))
                        Text(
                            text = stringResource(R.string.export_title),
                            modifier = Modifier.weight(1f),
                            color = PridarioInk,
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center,
                        )
                        // The close glyph is a clickable text with a content description and
                        // button role so screen readers announce it; the clip comes before
                        // `clickable` so the ripple is round, and the top padding comes after it
                        // so the glyph moves down without shrinking the 40 dp touch target.
                        Text(
                            text = "×",
                            modifier = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(999.dp))
                                .semantics { contentDescription = closeDescription }
                                .clickable(
                                    role = Role.Button,
                                    onClick = onDismiss,
                                )
                                .padding(top = 5.dp),
                            color = PridarioMuted,
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center,
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A fixed 106 dp thumbnail; the preview inside uses `exportState`, so its
                        // shape follows the selected size.
                        Box(
                            modifier = Modifier
                                .size(106.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(Color(0xFFF3F4F6))
                                .padding(6.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CollagePreview(
                                exportState,
                                Modifier.fillMaxSize(),
                                false,
                            )
                        }
                        Spacer(modifier = Modifier.width(18.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // `toInt` truncates, so a width of 1080.7 would be shown as 1080.
                            Text(
                                text = "${target.outputSize.width.toInt()} × ${target.outputSize.height.toInt()} px",
                                color = PridarioInk,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            Text(
                                text = "PNG",
                                color = PridarioInk,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            Text(
                                text = stringResource(R.string.export_local_only),
                                color = PridarioMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    Text(
                        text = stringResource(R.string.export_size),
                        color = PridarioInk,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Scrolls sideways so any number of preset cards fits on a narrow screen.
                    Row(
                        modifier = Modifier
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Shown only when no preset matches the canvas ratio; it exports at the
                        // ratio's logical size and counts as selected while the selection is null.
                        if (initialPresetId == null) {
                            ExportPresetCard(
                                label = stringResource(R.string.export_preset_current_ratio),
                                outputSize = state.canvasRatio.logicalSize,
                                selected = selectedPresetId == null,
                                onClick = {
                                    selectedPresetId = null
                                    exportedPng = null
                                    statusMessage = null
                                },
                            )
                        }
                        // One card for each entry in `ExportPresets.all`, in that order.
                        ExportPresets.all.forEach { preset ->
                            ExportPresetCard(
                                label = stringResource(preset.labelResource),
                                outputSize = preset.outputSize,
                                selected = preset.id == selectedPresetId,
                                onClick = {
                                    selectedPresetId = preset.id
                                    exportedPng = null
                                    statusMessage = null
                                },
                            )
                        }
                    }
                    statusMessage?.let { message ->
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = message,
                            modifier = Modifier.fillMaxWidth(),
                            color = if (message == exportSaved) Color(0xFF20A861) else PridarioMuted,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // The main button is disabled while `busy` is set, and its label switches to
                    // the working text.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(58.dp)
                            .clip(RoundedCornerShape(29.dp))
                            .background(
                                Brush.horizontalGradient(listOf(PridarioPink, PridarioCoral)),
                            )
                            .clickable(
                                enabled = !busy,
                                role = Role.Button,
                                onClick = requestSave,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = if (busy) stringResource(R.string.export_working) else stringResource(R.string.export_save_gallery),
                            color = PridarioSurface,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // Share renders the PNG or reuses the cached one, then opens the chooser; the
                    // event is logged when the chooser opens, whether or not the user finishes
                    // sharing.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp)
                            .clip(RoundedCornerShape(27.dp))
                            .border(1.dp, PridarioOutline, RoundedCornerShape(27.dp))
                            .clickable(
                                enabled = !busy,
                                role = Role.Button,
                            ) {
                                createExport { exported ->
                                    PngExporter.share(context, exported, shareChooserTitle)
                                    trackCompletedExport("share")
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.export_share),
                            color = PridarioInk,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A stateless, tappable card for one size option; the caller owns the selection, and this card
 * only changes its colours and border when selected.
 */
@Composable
private fun ExportPresetCard(
    label: String,
    outputSize: CanvasSize,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The fixed width keeps the cards the same size in the scroll row; a selected card gets a soft
    // pink fill and a thicker pink border.
    Card(
        modifier = Modifier.width(148.dp),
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
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = label,
                color = if (selected) PridarioPink else PridarioInk,
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(modifier = Modifier.height(3.dp))
            // Whole-pixel size without the "px" suffix used in the summary above.
            Text(
                text = "${outputSize.width.toInt()} × ${outputSize.height.toInt()}",
                color = PridarioMuted,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * The `when` has no `else` branch, so adding a new `ExportPresetId` value breaks the build until
 * it is given a label here.
 */
private val ExportPreset.labelResource: Int
    get() = when (id) {
        ExportPresetId.XIAOHONGSHU_PORTRAIT -> R.string.export_preset_xiaohongshu
        ExportPresetId.INSTAGRAM_SQUARE -> R.string.export_preset_instagram_square
        ExportPresetId.INSTAGRAM_PORTRAIT -> R.string.export_preset_instagram_portrait
        ExportPresetId.STORY -> R.string.export_preset_story
        ExportPresetId.AVATAR -> R.string.export_preset_avatar
    }
