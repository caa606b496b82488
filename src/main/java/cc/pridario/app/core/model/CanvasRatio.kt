/*
 * Lists the canvas aspect ratios, each with a string id and a logical size in that proportion,
 * e.g. 9:16 is 675 by 1200.
 */
package cc.pridario.app.core.model

enum class CanvasRatio(val stableId: String, val logicalSize: CanvasSize) {
    SQUARE("1:1", CanvasSize(1200.0, 1200.0)),
    TWO_THREE("2:3", CanvasSize(1200.0, 1800.0)),
    THREE_TWO("3:2", CanvasSize(1200.0, 800.0)),
    THREE_FOUR("3:4", CanvasSize(900.0, 1200.0)),
    FOUR_FIVE("4:5", CanvasSize(960.0, 1200.0)),
    FOUR_THREE("4:3", CanvasSize(1200.0, 900.0)),
    NINE_SIXTEEN("9:16", CanvasSize(675.0, 1200.0)),
    SIXTEEN_NINE("16:9", CanvasSize(1200.0, 675.0)),
}
