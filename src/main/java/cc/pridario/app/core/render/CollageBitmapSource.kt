/*
 * Supplies a bitmap lease for one photo in its slot, or null, in which case that photo is skipped.
 */
package cc.pridario.app.core.render

import cc.pridario.app.core.model.CanvasRect
import cc.pridario.app.core.model.EditorPhoto

fun interface CollageBitmapSource {
    fun acquire(photo: EditorPhoto, slot: CanvasRect): BitmapLease?
}
