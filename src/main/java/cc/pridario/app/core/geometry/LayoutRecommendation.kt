/*
 * Pairs a layout identifier with a numeric score for that layout.
 */
package cc.pridario.app.core.geometry

import cc.pridario.app.core.model.LayoutId

data class LayoutRecommendation(
    val layoutId: LayoutId,
    val score: Double,
)
