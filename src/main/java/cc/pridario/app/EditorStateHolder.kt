/*
 * Wraps a possibly null StandardEditorState in an immutable data class value.
 */
package cc.pridario.app

import cc.pridario.app.core.model.StandardEditorState

internal data class EditorStateHolder(val value: StandardEditorState?)
