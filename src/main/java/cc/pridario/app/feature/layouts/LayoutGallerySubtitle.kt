/*
 * Shows the layout gallery's subtitle string in muted color and bodyLarge style, as an item lambda
 * for a lazy list.
 */
package cc.pridario.app.feature.layouts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import cc.pridario.app.R
import cc.pridario.app.ui.theme.PridarioMuted

/**
 * The LazyItemScope receiver lets this lambda be passed where a lazy list item's content is
 * expected.
 */
internal val layoutGallerySubtitle: @Composable LazyItemScope.() -> Unit =
    {
        Text(
            text = stringResource(id = R.string.layout_gallery_subtitle),
            color = PridarioMuted,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
