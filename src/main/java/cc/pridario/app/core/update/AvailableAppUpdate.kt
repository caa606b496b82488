/*
 * A validated manifest entry; releaseNotes and publishedAt are empty when absent.
 */
package cc.pridario.app.core.update

data class AvailableAppUpdate(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean,
    val publishedAt: String,
)
