/*
 * Fixed table of 1080-wide export presets, looked up by id or ratio, that turns the editor ratio
 * and an optional chosen preset into an ExportTarget.
 */
package cc.pridario.app.core.model

object ExportPresets {
    val all: List<ExportPreset> = listOf(
        ExportPreset(ExportPresetId.XIAOHONGSHU_PORTRAIT, CanvasRatio.THREE_FOUR, CanvasSize(1080.0, 1440.0)),
        ExportPreset(ExportPresetId.INSTAGRAM_SQUARE, CanvasRatio.SQUARE, CanvasSize(1080.0, 1080.0)),
        ExportPreset(ExportPresetId.INSTAGRAM_PORTRAIT, CanvasRatio.FOUR_FIVE, CanvasSize(1080.0, 1350.0)),
        ExportPreset(ExportPresetId.STORY, CanvasRatio.NINE_SIXTEEN, CanvasSize(1080.0, 1920.0)),
        ExportPreset(ExportPresetId.AVATAR, CanvasRatio.SQUARE, CanvasSize(1080.0, 1080.0)),
    )

    /**
     * Throws IllegalStateException when no entry carries the id.
     */
    fun get(id: ExportPresetId): ExportPreset = checkNotNull(all.firstOrNull { it.id == id })

    /**
     * First match in list order wins, so SQUARE gives INSTAGRAM_SQUARE rather than AVATAR; ratios
     * with no preset, such as 16:9, give null.
     */
    fun initialIdFor(canvasRatio: CanvasRatio): ExportPresetId? =
        all.firstOrNull { it.canvasRatio == canvasRatio }?.id

    fun resolve(
        editorCanvasRatio: CanvasRatio,
        selectedPresetId: ExportPresetId?,
    ): ExportTarget {
        // A chosen preset overrides both ratio and size; with null the editor ratio and its
        // logical size are used, e.g. 3:4 gives 900 by 1200.
        val preset = selectedPresetId?.let(::get)
        return ExportTarget(
            canvasRatio = preset?.canvasRatio ?: editorCanvasRatio,
            outputSize = preset?.outputSize ?: editorCanvasRatio.logicalSize,
        )
    }
}
