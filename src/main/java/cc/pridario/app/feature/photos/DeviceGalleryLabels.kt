/*
 * Holds reusable composable text lambdas for the device gallery: labels for the allow and settings
 * actions of the photo permission prompt, and a small badge for photos that are already added.
 * Each lambda reads its text from string resources, so it follows the device locale.
 */
package cc.pridario.app.feature.photos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cc.pridario.app.R
import cc.pridario.app.ui.theme.PridarioMuted

/**
 * The RowScope receiver lets this lambda fill a row-scoped content slot directly. The bold weight
 * sets the allow action apart from the muted settings label below it.
 */
internal val galleryPermissionAllowLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(id = R.string.gallery_permission_allow),
            fontWeight = FontWeight.Bold,
        )
    }

/**
 * Uses the muted theme color, so this action reads as secondary next to the bold allow label.
 */
internal val galleryPermissionSettingsLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = stringResource(id = R.string.gallery_permission_settings),
            color = PridarioMuted,
        )
    }

/**
 * The padding sits on the Text itself, so any background the caller draws around the badge extends
 * 8dp sideways and 4dp vertically past the text.
 */
internal val galleryAlreadyAddedBadge: @Composable () -> Unit =
    {
        Text(
            text = stringResource(id = R.string.gallery_already_added),
            modifier =
                Modifier.padding(
                    horizontal = 8.dp,
                    vertical = 4.dp,
                ),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
        )
    }
