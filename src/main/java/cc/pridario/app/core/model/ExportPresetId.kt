/*
 * Keys for entries in ExportPresets.all, which holds one preset per key.
 */
package cc.pridario.app.core.model

enum class ExportPresetId {
    XIAOHONGSHU_PORTRAIT,
    INSTAGRAM_SQUARE,
    INSTAGRAM_PORTRAIT,
    STORY,
    AVATAR,
}
