/*
 * Enumerates the three purposes a picker can be opened for.
 */
package cc.pridario.app

internal enum class PickerPurpose {
    INITIAL,
    ADD,
    LAYOUT,
}
