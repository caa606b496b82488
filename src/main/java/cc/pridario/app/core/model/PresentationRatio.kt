package cc.pridario.app.core.model

/** Presentation ratios. [aspect] is width/height; `null` means the image's natural ratio. */
enum class PresentationRatio(val aspect: Double?) {
    ORIGINAL(null),
    /**
     * Every fixed ratio is at most 1.0, so none is wider than tall; NINE_SIXTEEN is 0.5625.
     */
    SQUARE(1.0),
    THREE_FOUR(3.0 / 4.0),
    FOUR_FIVE(4.0 / 5.0),
    NINE_SIXTEEN(9.0 / 16.0),
}
