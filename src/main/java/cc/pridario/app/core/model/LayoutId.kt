/*
 * Enumerates the layouts the app can refer to, pairing each Kotlin constant with a lowercase,
 * hyphenated string id. Because stableId is a separate value, renaming or reordering entries
 * leaves it unchanged, whereas ordinal shifts whenever an entry is inserted above another.
 */
package cc.pridario.app.core.model

/**
 * Identifiers for each image layout, each with a stable string id.
 */
enum class LayoutId(val stableId: String) {
    /**
     * No two entries share a stableId, so a stored string maps back to at most one entry.
     */
    SINGLE("single"),
    DUO_HORIZONTAL("duo-horizontal"),
    DUO_VERTICAL("duo-vertical"),
    HORIZONTAL("horizontal"),
    VERTICAL("vertical"),

    TRIO_TOP("trio-top"),
    TRIO_BOTTOM("trio-bottom"),
    TRIO_LEFT("trio-left"),
    TRIO_RIGHT("trio-right"),
    GRID_2("grid-2"),
    GRID_3("grid-3"),

    QUAD_COVER("quad-cover"),
    QUAD_MOSAIC("quad-mosaic"),
    QUAD_SIDE("quad-side"),

    RING_5("ring-5"),
    SIDE_FEATURE_5("side-feature-5"),

    SIDEBAR_5("sidebar-5"),
    TOP_FEATURE_5("top-feature-5"),
    STAGGERED_5("staggered-5"),
    COVER_5("cover-5"),
    SPLIT_5("split-5"),
    POSTER_5("poster-5"),
    ALTERNATING_6("alternating-6"),
    LEFT_FEATURE_6("left-feature-6"),
    RIGHT_FEATURE_6("right-feature-6"),
    STORY_6("story-6"),
    MOSAIC_6("mosaic-6"),

    GRID_6("grid-6"),

    TRAVEL_5("travel-5"),
    MUSEUM_7("museum-7"),
    FOOD_5("food-5"),
    FEATURE_7("feature-7"),
    PANORAMA_8("panorama-8"),
    CHECKER_9("checker-9"),
    STACK_10("stack-10"),
    FRAME_12("frame-12"),
    DIARY_12("diary-12"),
    PORTRAIT_12("portrait-12"),
}
