/*
 * The installed build's version code, used for comparison, and its version name.
 */
package cc.pridario.app.core.update

data class AppVersion(
    val code: Long,
    val name: String,
)
