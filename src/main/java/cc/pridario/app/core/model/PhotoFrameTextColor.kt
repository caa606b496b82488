package cc.pridario.app.core.model

/** Text color, as ARGB in [argb]. */
enum class PhotoFrameTextColor(val argb: Int) {
    /**
     * DARK has the same ARGB as PhotoFrameColor.BLACK, and LIGHT the same as WHITE.
     */
    DARK(0xFF111827.toInt()),
    MUTED(0xFF64748B.toInt()),
    LIGHT(0xFFFFFFFF.toInt()),
}
