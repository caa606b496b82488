package cc.pridario.app.core.model

/** Frame body color, as ARGB in [argb]. */
enum class PhotoFrameColor(val argb: Int) {
    /**
     * 0xFFFFFFFF is a Long literal; toInt() keeps its bits, giving -1 for opaque white.
     */
    WHITE(0xFFFFFFFF.toInt()),
    WARM_WHITE(0xFFF7F2E8.toInt()),
    LIGHT_GRAY(0xFFE5E7EB.toInt()),
    BLACK(0xFF111827.toInt()),
}
