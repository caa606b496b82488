/*
 * Wraps the gallery save step as a callback that takes an ExportedPng. ExportSheetSaveCallback
 * holds the UI state and messages and forwards each call to saveExportResult. saveExportResult
 * marks working and launches saveExportToGallery in the given scope, which clears working when the
 * write ends. requestSave calls it for both cached and freshly rendered PNGs.
 */
package cc.pridario.app.feature.export

import android.content.Context

import androidx.compose.runtime.MutableState

import cc.pridario.app.core.export.ExportedPng
import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.ExportTarget
import cc.pridario.app.core.model.StandardEditorState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportSheetSaveCallback(
    private val scope: CoroutineScope,
    private val working: MutableState<Boolean>,
    private val context: Context,
    private val savedMessage: String,
    private val statusMessage: MutableState<String>,
    private val state: StandardEditorState,
    private val target: ExportTarget,
    private val selectedPresetId: MutableState<ExportPresetId>,
    private val failedMessage: String,
) : (ExportedPng) -> Unit {
    override fun invoke(exported: ExportedPng) {
        saveExportResult(
            scope = scope,
            working = working,
            context = context,
            savedMessage = savedMessage,
            statusMessage = statusMessage,
            state = state,
            target = target,
            selectedPresetId = selectedPresetId,
            failedMessage = failedMessage,
            exported = exported,
        )
    }
}

/**
 * Holds working through the gallery write, which runs in scope.
 */
internal fun saveExportResult(
    scope: CoroutineScope,
    working: MutableState<Boolean>,
    context: Context,
    savedMessage: String,
    statusMessage: MutableState<String>,
    state: StandardEditorState,
    target: ExportTarget,
    selectedPresetId: MutableState<ExportPresetId>,
    failedMessage: String,
    exported: ExportedPng,
) {
    // working is set before launch, so it is already true during the time before the coroutine
    // runs.
    working.value = true
    // The call returns at once; the outcome arrives later through statusMessage and working.
    scope.launch {
        saveExportToGallery(context, exported, savedMessage, statusMessage, working, state, target, selectedPresetId, failedMessage)
    }
}
