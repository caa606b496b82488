/*
 * Shows an alert dialog offering an app update, titled with the update's version name and showing
 * its release notes or a generic message. The dialog holds no state and never hides itself:
 * visibility stays with the caller, who must stop composing it after onUpdate or onLater. When
 * forceUpdate is set, onUpdate is the only way out.
 */
package cc.pridario.app.feature.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import cc.pridario.app.R
import cc.pridario.app.core.update.AvailableAppUpdate

@Composable
fun UpdateAvailableDialog(
    update: AvailableAppUpdate,
    onUpdate: () -> Unit,
    onLater: () -> Unit
) {
    AlertDialog(
        // A forced update can't be dismissed.
        onDismissRequest = {
            if (!update.forceUpdate) {
                onLater()
            }
        },
        confirmButton = {
            TextButton(
                onClick = onUpdate,
                content = {
                    Text(stringResource(R.string.update_now))
                }
            )
        },
        dismissButton = {
            if (!update.forceUpdate) {
                // For a forced update the dismiss slot renders nothing, so only the update button
                // remains.
                TextButton(
                    onClick = onLater,
                    content = {
                        Text(stringResource(R.string.update_later))
                    }
                )
            }
        },
        title = {
            Text(stringResource(R.string.update_available_title, update.versionName))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only an empty string falls back to the generic message; whitespace-only notes
                // still count as non-empty and are shown as they are.
                if (update.releaseNotes.isNotEmpty()) {
                    Text(update.releaseNotes)
                } else {
                    Text(stringResource(R.string.update_available_message))
                }
            }
        }
    )
}
