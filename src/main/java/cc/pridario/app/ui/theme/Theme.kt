/*
 * Wraps content in a MaterialTheme whose light colour scheme takes six roles from the palette; any
 * role not passed keeps lightColorScheme's default, and typography and shapes stay Material's
 * defaults.
 */
package cc.pridario.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun PridarioTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = PridarioPink,
            secondary = PridarioCoral,
            background = PridarioSurface,
            surface = PridarioSurface,
            onSurface = PridarioInk,
            outline = PridarioOutline,
        ),
        content = content,
    )
}
