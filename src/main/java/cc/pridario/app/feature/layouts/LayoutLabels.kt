/*
 * Maps each LayoutId to the string resource that names it, so screens can show a localized label
 * for any layout through a single extension call.
 */
package cc.pridario.app.feature.layouts

import androidx.annotation.StringRes
import cc.pridario.app.R
import cc.pridario.app.core.model.LayoutId

@StringRes
fun LayoutId.labelResource(): Int =
    when (this) {
        // Each LayoutId value has exactly one branch and there is no else branch. A new LayoutId
        // value therefore needs its own branch here, or this when expression no longer compiles.
        // The label for a new value cannot silently fall back to another layout's name.
        LayoutId.SINGLE -> R.string.layout_single
        LayoutId.DUO_HORIZONTAL -> R.string.layout_duo_horizontal
        LayoutId.DUO_VERTICAL -> R.string.layout_duo_vertical
        LayoutId.HORIZONTAL -> R.string.layout_horizontal
        LayoutId.VERTICAL -> R.string.layout_vertical
        LayoutId.TRIO_TOP -> R.string.layout_trio_top
        LayoutId.TRIO_BOTTOM -> R.string.layout_trio_bottom
        LayoutId.TRIO_LEFT -> R.string.layout_trio_left
        LayoutId.TRIO_RIGHT -> R.string.layout_trio_right
        LayoutId.GRID_2 -> R.string.layout_grid_2
        LayoutId.GRID_3 -> R.string.layout_grid_3
        LayoutId.QUAD_COVER -> R.string.layout_quad_cover
        LayoutId.QUAD_MOSAIC -> R.string.layout_quad_mosaic
        LayoutId.QUAD_SIDE -> R.string.layout_quad_side
        LayoutId.RING_5 -> R.string.layout_ring_5
        LayoutId.SIDE_FEATURE_5 -> R.string.layout_side_feature_5
        LayoutId.SIDEBAR_5 -> R.string.layout_sidebar_5
        LayoutId.TOP_FEATURE_5 -> R.string.layout_top_feature_5
        LayoutId.STAGGERED_5 -> R.string.layout_staggered_5
        LayoutId.COVER_5 -> R.string.layout_cover_5
        LayoutId.SPLIT_5 -> R.string.layout_split_5
        LayoutId.POSTER_5 -> R.string.layout_poster_5
        LayoutId.TRAVEL_5 -> R.string.layout_travel_5
        LayoutId.FOOD_5 -> R.string.layout_food_5
        LayoutId.GRID_6 -> R.string.layout_grid_6
        LayoutId.ALTERNATING_6 -> R.string.layout_alternating_6
        LayoutId.LEFT_FEATURE_6 -> R.string.layout_left_feature_6
        LayoutId.RIGHT_FEATURE_6 -> R.string.layout_right_feature_6
        LayoutId.STORY_6 -> R.string.layout_story_6
        LayoutId.MOSAIC_6 -> R.string.layout_mosaic_6
        LayoutId.MUSEUM_7 -> R.string.layout_museum_7
        LayoutId.FEATURE_7 -> R.string.layout_feature_7
        LayoutId.PANORAMA_8 -> R.string.layout_panorama_8
        LayoutId.CHECKER_9 -> R.string.layout_checker_9
        LayoutId.STACK_10 -> R.string.layout_stack_10
        LayoutId.DIARY_12 -> R.string.layout_diary_12
        LayoutId.PORTRAIT_12 -> R.string.layout_portrait_12
        LayoutId.FRAME_12 -> R.string.layout_frame_12
    }
