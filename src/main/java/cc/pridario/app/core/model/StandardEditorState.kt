/*
 * Holds one immutable snapshot of the standard editor's settings (photos, layout, canvas geometry
 * and colour, presentation and photo-frame options); since it is a data class, a change is made by
 * calling copy, which yields a new state.
 */
package cc.pridario.app.core.model

/**
 * Only photos and layoutId must be given; every other field has a default. The literal 0xFFFFFFFF
 * is a Long in Kotlin, so toInt() wraps it to the signed Int -1.
 */
data class StandardEditorState(
    val photos: List<EditorPhoto>,
    val layoutId: LayoutId,
    val canvasRatio: CanvasRatio = CanvasRatio.SQUARE,
    val gap: Double = 16.0,
    val padding: Double = 20.0,
    val imageRadius: Double = 16.0,
    val canvasRadius: Double = 24.0,
    val backgroundArgb: Int = 0xFFFFFFFF.toInt(),
    val presentationStyle: PresentationStyle = PresentationStyle.STANDARD,
    val presentationRatio: PresentationRatio = PresentationRatio.ORIGINAL,
    val presentationInset: Double = 72.0,
    val presentationBlur: Double = 24.0,
    val presentationOverlay: Double = 8.0,
    val photoFrameStyle: PhotoFrameStyle = PhotoFrameStyle.CLASSIC,
    val photoFrameWidth: Double = 32.0,
    val photoFrameColor: PhotoFrameColor = PhotoFrameColor.WHITE,
    val photoFrameDirection: PhotoFrameDirection = PhotoFrameDirection.BOTTOM,
    val photoFrameLargeWidth: Double = 210.0,
    val photoFrameCaptionEnabled: Boolean = true,
    val photoFrameCaption: String = "FRAMELY",
    val photoFrameCaptionStyle: PhotoFrameCaptionStyle = PhotoFrameCaptionStyle.BRAND,
    val photoFrameCaptionSize: Double = 64.0,
    val photoFrameTextColor: PhotoFrameTextColor = PhotoFrameTextColor.DARK
)
