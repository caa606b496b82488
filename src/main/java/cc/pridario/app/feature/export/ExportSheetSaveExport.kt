/*
 * Writes an exported PNG to the gallery and reports the result. On success it shows the saved
 * message, clears working and records an analytics event with the destination "gallery". On
 * failure it shows the error text, or the fallback message, and clears working.
 */
package cc.pridario.app.feature.export

import android.content.Context

import androidx.compose.runtime.MutableState

import cc.pridario.app.core.analytics.AnalyticsTracker
import cc.pridario.app.core.analytics.analyticsValue
import cc.pridario.app.core.export.ExportedPng
import cc.pridario.app.core.export.PngExporter
import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.ExportTarget
import cc.pridario.app.core.model.StandardEditorState

internal suspend fun saveExportToGallery(
    context: Context,
    exported: ExportedPng,
    exportSavedMessage: String,
    statusMessage: MutableState<String>,
    working: MutableState<Boolean>,
    state: StandardEditorState,
    target: ExportTarget,
    selectedPresetId: MutableState<ExportPresetId>,
    exportFailedMessage: String,
) {
    // runCatching catches any Throwable, so cancellation of the scope during the write also ends
    // in onFailure and clears working.
    runCatching { PngExporter.saveToGallery(context, exported) }
        .onSuccess {
            statusMessage.value = exportSavedMessage
            working.value = false
            trackCompletedExport(
                context = context,
                state = state,
                target = target,
                selectedPresetId = selectedPresetId,
                destination = "gallery",
            )
        }
        .onFailure { error ->
            statusMessage.value = error.message ?: exportFailedMessage
            working.value = false
        }
}

/**
 * Reports the preset and output size selected when the export finishes.
 */
internal fun trackCompletedExport(
    context: Context,
    state: StandardEditorState,
    target: ExportTarget,
    selectedPresetId: MutableState<ExportPresetId>,
    destination: String,
) {
    // The width and height go through toInt, which drops any fraction, so an output width of
    // 1080.7 is reported as 1080.
    AnalyticsTracker.trackEditorExport(
        context,
        state.layoutId.stableId,
        state.presentationStyle.analyticsValue(),
        state.photos.size,
        selectedPresetId.value.analyticsValue(),
        target.outputSize.width.toInt(),
        target.outputSize.height.toInt(),
        destination,
    )
}
