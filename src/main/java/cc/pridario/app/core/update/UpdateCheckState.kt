/*
 * Progress states of an update check, from idle through checking to up to date or failed.
 */
package cc.pridario.app.core.update

enum class UpdateCheckState {
    IDLE,
    CHECKING,
    UP_TO_DATE,
    FAILED,
}
