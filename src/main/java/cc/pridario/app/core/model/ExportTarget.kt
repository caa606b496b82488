/*
 * The ratio and pixel size an export resolves to, as built by ExportPresets.resolve.
 */
package cc.pridario.app.core.model

data class ExportTarget(
    val canvasRatio: CanvasRatio,
    val outputSize: CanvasSize,
)
