/*
 * Lists the editor tools: layout, canvas, spacing, background, radius, four blur settings, shade
 * and five frame settings.
 */
package cc.pridario.app.feature.editor

internal enum class EditorTool {
    LAYOUT,
    CANVAS,
    SPACING,
    BACKGROUND,
    RADIUS,
    BLUR_RATIO,
    BLUR_SCALE,
    BLUR_POSITION,
    BLUR_STRENGTH,
    BLUR_SHADE,
    FRAME_STYLE,
    FRAME_DIRECTION,
    FRAME_MARGIN,
    FRAME_COLOR,
    FRAME_TITLE,
}
