/*
 * Composable lambdas that render localized labels, kept as values so callers can pass them
 * straight into content slots without writing new lambdas.
 */
package cc.pridario.app.feature.start

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cc.pridario.app.R

internal val startSettingsLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.start_settings))
}

/**
 * The RowScope receiver matches the content parameter type of Material3 buttons, so this and
 * doneButtonContent can be handed over as button content.
 */
internal val clearCacheButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.settings_clear_cache))
}

internal val doneButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.settings_done))
}
