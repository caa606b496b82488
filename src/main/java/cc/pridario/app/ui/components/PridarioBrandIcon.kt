/*
 * Renders the brand icon drawable, scaled with Fit so it keeps its aspect ratio within the
 * modifier's bounds; with the default null description it is treated as decorative.
 */
package cc.pridario.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import cc.pridario.app.R

@Composable
fun PridarioBrandIcon(
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Image(
        painter = painterResource(id = R.drawable.pridario_brand_icon),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}
