/*
 * Checks a remote JSON manifest for a build newer than the installed one. check runs on the IO
 * dispatcher and reads the installed version code and name from the package manager. It then
 * fetches the manifest over a GET with timeouts and a size cap, parses and validates it, and
 * compares version codes. Any exception on that path, from networking, JSON or validation, becomes
 * Failed. Callers therefore only ever see Available, UpToDate or Failed.
 */
package cc.pridario.app.core.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object AppUpdateChecker {
    const val UPDATE_MANIFEST_URL = "https://collage-app.example/android/update.json"

    private const val CONNECT_TIMEOUT_MILLIS = 5_000
    private const val READ_TIMEOUT_MILLIS = 5_000
    /**
     * A 32 KiB cap on the manifest body; readUtf8WithLimit rejects anything longer.
     */
    private const val MAX_MANIFEST_BYTES = 32 * 1024

    fun currentVersion(context: Context): AppVersion {
        val packageInfo = packageInfo(context)
        return AppVersion(
            code = longVersionCodeCompat(packageInfo),
            name = packageInfo.versionName.orEmpty(),
        )
    }

    suspend fun check(context: Context): UpdateCheckResult = withContext(Dispatchers.IO) {
        runCatching {
            val current = currentVersion(context)
            // The installed version name is sent in the User-Agent header.
            val remote = fetchManifest(current.name)
            if (isNewVersion(remote.versionCode, current.code)) {
                UpdateCheckResult.Available(remote)
            } else {
                UpdateCheckResult.UpToDate
            }
        }.getOrElse {
            UpdateCheckResult.Failed
        }
    }

    private fun fetchManifest(currentVersionName: String): AvailableAppUpdate {
        // A JVM system property, when set, replaces the default manifest address.
        val connection = URL(System.getProperty("pridario.updateManifestUrl", UPDATE_MANIFEST_URL)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = READ_TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "Pridario-Android/$currentVersionName")

            // A non-2xx status throws IllegalStateException, which check turns into Failed.
            if (connection.responseCode !in 200..299) {
                error("Update manifest request failed.")
            }

            val body = connection.inputStream.readUtf8WithLimit(MAX_MANIFEST_BYTES)
            return parseManifest(body)
        } finally {
            // Runs on success and on every failure after the connection is opened.
            connection.disconnect()
        }
    }

    /**
     * versionCode, versionName and apkUrl are mandatory: a missing key makes getLong or getString
     * throw, and the values must then pass the checks below. Optional fields fall back to an empty
     * string or false.
     */
    private fun parseManifest(json: String): AvailableAppUpdate {
        val root = JSONObject(json)
        val versionCode = root.getLong("versionCode")
        val versionName = root.getString("versionName").trim()
        val apkUrl = root.getString("apkUrl").trim()
        require(versionCode > 0L) { "Invalid update version code." }
        require(versionName.isNotEmpty()) { "Missing update version name." }
        require(isTrustedDownloadUrl(apkUrl)) { "Untrusted update download URL." }

        return AvailableAppUpdate(
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            releaseNotes = root.optString("releaseNotes").trim(),
            forceUpdate = root.optBoolean("forceUpdate", false),
            publishedAt = root.optString("publishedAt").trim(),
        )
    }

    private fun InputStream.readUtf8WithLimit(maxBytes: Int): String =
        use { input ->
            val buffer = ByteArray(maxBytes + 1)
            var totalBytes = 0
            while (totalBytes < buffer.size) {
                val readBytes = input.read(buffer, totalBytes, buffer.size - totalBytes)
                // A negative count marks end of stream; otherwise reading continues until the
                // buffer is full.
                if (readBytes < 0) break
                totalBytes += readBytes
            }
            require(totalBytes <= maxBytes) { "Update manifest is too large." }
            // Decodes only the bytes actually read.
            String(buffer, 0, totalBytes, Charsets.UTF_8)
        }

    private fun packageInfo(context: Context): PackageInfo {
        // API 33 and later take the flags-object overload; older releases use the int-flags
        // overload.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }

    private fun longVersionCodeCompat(packageInfo: PackageInfo): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
}
