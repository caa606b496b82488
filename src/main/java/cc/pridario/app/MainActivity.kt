/*
 * Hosts the Compose UI: on creation it enables edge-to-edge drawing and sets PridarioApp inside
 * PridarioTheme as the activity content.
 */
package cc.pridario.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import cc.pridario.app.core.analytics.AnalyticsTracker
import cc.pridario.app.ui.theme.PridarioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity receives a non-null saved Bundle, so only a fresh launch is counted
        // as an app open.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackAppOpen(applicationContext)
        }
        enableEdgeToEdge()
        setContent {
            PridarioTheme {
                PridarioApp()
            }
        }
    }
}
