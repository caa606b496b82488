/*
 * The outcome of one check: an update found, none newer, or any failure.
 */
package cc.pridario.app.core.update

sealed interface UpdateCheckResult {
    data class Available(val update: AvailableAppUpdate) : UpdateCheckResult
    data object UpToDate : UpdateCheckResult
    data object Failed : UpdateCheckResult
}
