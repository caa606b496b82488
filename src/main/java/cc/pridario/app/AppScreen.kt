/*
 * Lists the screens the app can show, one constant per screen.
 */
package cc.pridario.app

internal enum class AppScreen {
    START,
    BROWSE_LAYOUTS,
    DEVICE_GALLERY,
    PHOTOS,
    LAYOUT_SELECTION,
    EDITOR,
}
