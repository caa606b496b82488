/*
 * Starts saving the exported PNG to the gallery. ExportSheetRequestSave bundles every input into a
 * no-argument callback that forwards to requestSave. requestSave handles the storage permission
 * first. It then either reuses a cached PNG or renders a new one in scope, stores it in
 * exportedPng and passes it to ExportSheetSaveCallback. The working flag is shared with the save
 * step and keeps runs from overlapping.
 */
package cc.pridario.app.feature.export

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import cc.pridario.app.core.export.ExportedPng
import cc.pridario.app.core.export.PngExporter
import cc.pridario.app.core.image.PhotoBitmapRepository
import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.ExportTarget
import cc.pridario.app.core.model.StandardEditorState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * state reaches only the save callback, which uses it for analytics, while exportState is what
 * gets rendered.
 */
internal class ExportSheetRequestSave(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingSaveAfterPermission: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val working: MutableState<Boolean>,
    private val exportSavedMessage: String,
    private val statusMessage: MutableState<String>,
    private val state: StandardEditorState,
    private val exportTarget: ExportTarget,
    private val selectedPresetId: MutableState<ExportPresetId>,
    private val exportFailedMessage: String,
    private val exportedPng: MutableState<ExportedPng?>,
    private val exportState: StandardEditorState,
    private val repository: PhotoBitmapRepository,
) : () -> Unit {
    override fun invoke() {
        requestSave(
            context = context,
            permissionLauncher = permissionLauncher,
            pendingSaveAfterPermission = pendingSaveAfterPermission,
            scope = scope,
            working = working,
            exportSavedMessage = exportSavedMessage,
            statusMessage = statusMessage,
            state = state,
            exportTarget = exportTarget,
            selectedPresetId = selectedPresetId,
            exportFailedMessage = exportFailedMessage,
            exportedPng = exportedPng,
            exportState = exportState,
            bitmapRepository = repository,
        )
    }
}

/**
 * Asks for the legacy write permission up to Android 9, otherwise renders the PNG (or reuses the
 * cached file) and saves it through saveExportResult.
 */
internal fun requestSave(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingSaveAfterPermission: MutableState<Boolean>,
    scope: CoroutineScope,
    working: MutableState<Boolean>,
    exportSavedMessage: String,
    statusMessage: MutableState<String>,
    state: StandardEditorState,
    exportTarget: ExportTarget,
    selectedPresetId: MutableState<ExportPresetId>,
    exportFailedMessage: String,
    exportedPng: MutableState<ExportedPng?>,
    exportState: StandardEditorState,
    bitmapRepository: PhotoBitmapRepository,
) {
    // Only API 28 and below need WRITE_EXTERNAL_STORAGE; on newer versions this block is skipped.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    ) {
        // The flag is set before the request so the permission result handler can tell that a save
        // is waiting; nothing is rendered or saved on this call.
        pendingSaveAfterPermission.value = true
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return
    }
    // working stays true while a render or gallery write runs, so repeated taps return here
    // instead of starting a second job.
    if (working.value) return
    val save = ExportSheetSaveCallback(
        scope, working, context, exportSavedMessage, statusMessage, state, exportTarget, selectedPresetId, exportFailedMessage,
    )
    val cached = exportedPng.value
    // A cached PNG counts only while its file is still on disk; if the file is gone, the image is
    // rendered again.
    if (cached != null && cached.file.exists()) {
        save(cached)
        return
    }
    // The flag is set before launch, so a call that arrives before the coroutine starts already
    // sees the guard.
    working.value = true
    scope.launch {
        runCatching { PngExporter.renderToCache(context, exportState, exportTarget.outputSize, bitmapRepository) }
            .onSuccess { exported ->
                exportedPng.value = exported
                // The flag is cleared here, and saveExportResult sets it back to true right away
                // for the gallery write.
                working.value = false
                save(exported)
            }
            .onFailure { error ->
                working.value = false
                // The exception's message is shown, falling back to exportFailedMessage when it is
                // null; exportedPng keeps its previous value.
                statusMessage.value = error.message ?: exportFailedMessage
            }
    }
}
