/*
 * Value pairing an exported PNG file with its pixel width and height.
 */
package cc.pridario.app.core.export

import java.io.File

data class ExportedPng(
    val file: File,
    val width: Int,
    val height: Int,
)
