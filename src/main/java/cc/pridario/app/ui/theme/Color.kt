/*
 * Palette constants as packed ARGB values; the theme maps five of them onto six Material colour
 * roles, and a gallery label uses PridarioMuted.
 */
package cc.pridario.app.ui.theme

import androidx.compose.ui.graphics.Color

val PridarioPink = Color(0xFFE8457A)
val PridarioCoral = Color(0xFFFF8A66)
val PridarioInk = Color(0xFF1F2430)
val PridarioMint = Color(0xFF1E9E6A)
val PridarioMuted = Color(0xFF6B7280)
val PridarioOutline = Color(0xFFE6E1E4)
val PridarioSoftPink = Color(0xFFFFEEF3)
val PridarioSurface = Color(0xFFFFFFFF)
val PridarioSubtle = Color(0xFF9AA0AA)
