package cc.pridario.app.core.model

/** Photo frame style: [EVEN] or [CLASSIC]. */
enum class PhotoFrameStyle { EVEN, CLASSIC }
