/*
 * Ties an export preset id to its canvas ratio and output pixel size.
 */
package cc.pridario.app.core.model

data class ExportPreset(
    val id: ExportPresetId,
    val canvasRatio: CanvasRatio,
    val outputSize: CanvasSize,
)
