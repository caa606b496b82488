/*
 * Three caption choices for a photo frame, ordered by declaration.
 */
package cc.pridario.app.core.model

enum class PhotoFrameCaptionStyle { BRAND, SIMPLE, DATE }
