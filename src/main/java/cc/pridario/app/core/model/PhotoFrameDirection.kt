/*
 * Four sides of a photo frame, declared clockwise from the top.
 */
package cc.pridario.app.core.model

enum class PhotoFrameDirection { TOP, RIGHT, BOTTOM, LEFT }
