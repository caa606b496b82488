/*
 * Maps presentation styles and export presets to fixed lowercase strings sent as analytics values.
 * Both when expressions are exhaustive, so adding an enum constant fails compilation until it is
 * mapped.
 */
package cc.pridario.app.core.analytics

import cc.pridario.app.core.model.ExportPresetId
import cc.pridario.app.core.model.PresentationStyle

fun PresentationStyle.analyticsValue(): String = when (this) {
    PresentationStyle.STANDARD -> "standard"
    PresentationStyle.BLURRED -> "blurred"
    PresentationStyle.PHOTO_FRAME -> "photo-frame"
}

fun ExportPresetId?.analyticsValue(): String = when (this) {
    ExportPresetId.XIAOHONGSHU_PORTRAIT -> "xiaohongshu-portrait"
    ExportPresetId.INSTAGRAM_SQUARE -> "instagram-square"
    ExportPresetId.INSTAGRAM_PORTRAIT -> "instagram-portrait"
    ExportPresetId.STORY -> "story"
    ExportPresetId.AVATAR -> "avatar"
    // A missing preset is reported as custom.
    null -> "custom"
}
