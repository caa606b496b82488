/*
 * Pure rules used by AppUpdateChecker for version comparison and download URL acceptance.
 */
package cc.pridario.app.core.update

import java.net.URI

/**
 * Strictly greater, so an equal remote code counts as up to date.
 */
fun isNewVersion(remoteVersionCode: Long, currentVersionCode: Long): Boolean =
    remoteVersionCode > currentVersionCode

/**
 * Requires the https scheme and a host that equals the app's domain or is one of its subdomains,
 * compared in lowercase. Malformed URIs and URIs without a host yield false.
 */
fun isTrustedDownloadUrl(value: String): Boolean {
    return runCatching {
        val uri = URI(value)
        val host = uri.host?.lowercase().orEmpty()
        uri.scheme.equals("https", ignoreCase = true) &&
            (host == "collage-app.example" || host.endsWith(".collage-app.example"))
    }.getOrDefault(false)
}
