/*
 * Tests two editor functions: clampTransform, which keeps a PhotoTransform's scale and offsets
 * inside what a photo covering its slot allows, and editorToolsFor, which gives each
 * PresentationStyle its tool list. The clamp helper fixes a 100x100 slot and a 400x200 photo
 * unless a test passes another width or height.
 */
package cc.pridario.app.feature.editor

import androidx.test.ext.junit.runners.AndroidJUnit4
import cc.pridario.app.core.model.PhotoTransform
import cc.pridario.app.core.model.PresentationStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StandardEditorScreenTest {
    // A 400x200 photo in a 100x100 slot is drawn 200x100 at scale 1, so offsetX may reach ±50.
    private fun clamp(transform: PhotoTransform, width: Int = 400, height: Int = 200) =
        clampTransform(transform, width, height, slotWidth = 100.0, slotHeight = 100.0)

    @Test
    fun scaleIsKeptBetweenOneAndThree() {
        // Scales outside 1 to 3 move to the nearer bound; a transform already in range comes back
        // unchanged.
        assertEquals(1.0, clamp(PhotoTransform(scale = 0.2)).scale, 0.0)
        assertEquals(3.0, clamp(PhotoTransform(scale = 7.0)).scale, 0.0)
        assertEquals(PhotoTransform(10.0, 0.0, 1.5), clamp(PhotoTransform(10.0, 0.0, 1.5)))
    }

    @Test
    fun offsetsStayWithinTheCoverOverflow() {
        // At scale 1 the 200x100 drawing fills the slot's height exactly, so offsetY 30 goes to 0
        // while offsetX 80 stops at 50.
        assertEquals(PhotoTransform(50.0, 0.0, 1.0), clamp(PhotoTransform(80.0, 30.0)))
        assertEquals(PhotoTransform(-50.0, 0.0, 1.0), clamp(PhotoTransform(-80.0, -30.0)))
        // At scale 2 the photo is drawn 400x200, leaving 150 and 50 of overflow on each side.
        assertEquals(PhotoTransform(150.0, -50.0, 2.0), clamp(PhotoTransform(900.0, -90.0, 2.0)))
        assertEquals(PhotoTransform(-20.0, 40.0, 2.0), clamp(PhotoTransform(-20.0, 40.0, 2.0)))
    }

    @Test
    fun unknownSourceSizeGivesZeroOffsets() {
        // A width of 0 or a negative height counts as unknown: both offsets become 0, yet scale is
        // still clamped, 5 to 3.
        assertEquals(PhotoTransform(0.0, 0.0, 2.0), clamp(PhotoTransform(30.0, -40.0, 2.0), width = 0))
        assertEquals(PhotoTransform(0.0, 0.0, 3.0), clamp(PhotoTransform(30.0, -40.0, 5.0), height = -1))
    }

    @Test
    fun toolsFollowThePresentationStyle() {
        // Lists are compared in order, so each style's tools must come in this order, LAYOUT
        // first.
        assertEquals(
            listOf(EditorTool.LAYOUT, EditorTool.CANVAS, EditorTool.SPACING, EditorTool.BACKGROUND, EditorTool.RADIUS),
            editorToolsFor(PresentationStyle.STANDARD),
        )
        assertEquals(
            listOf(
                EditorTool.LAYOUT, EditorTool.BLUR_RATIO, EditorTool.BLUR_SCALE, EditorTool.BLUR_POSITION,
                EditorTool.BLUR_STRENGTH, EditorTool.BLUR_SHADE,
            ),
            editorToolsFor(PresentationStyle.BLURRED),
        )
        assertEquals(
            listOf(
                EditorTool.LAYOUT, EditorTool.FRAME_STYLE, EditorTool.FRAME_DIRECTION, EditorTool.FRAME_MARGIN,
                EditorTool.FRAME_COLOR, EditorTool.FRAME_TITLE,
            ),
            editorToolsFor(PresentationStyle.PHOTO_FRAME),
        )
        // Together the styles offer every tool.
        assertEquals(EditorTool.entries.toSet(), PresentationStyle.entries.flatMap(::editorToolsFor).toSet())
    }
}
