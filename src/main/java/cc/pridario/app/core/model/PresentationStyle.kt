package cc.pridario.app.core.model

/** Presentation style of an image. */
enum class PresentationStyle {
    STANDARD,
    BLURRED,
    PHOTO_FRAME,
}
