package cc.pridario.app.feature.export

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import cc.pridario.app.core.export.ExportedPng
import cc.pridario.app.core.image.PhotoBitmapRepository
import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.ExportTarget
import cc.pridario.app.core.model.StandardEditorState

import kotlinx.coroutines.CoroutineScope

/**
 * Bundles everything requestSave needs so the save action can be handed around as a plain () ->
 * Unit. state and exportState are separate arguments and go to different requestSave parameters.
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
    /**
     * The MutableState holders are passed through rather than their values, so requestSave sees
     * the values current at the time of each call.
     */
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
