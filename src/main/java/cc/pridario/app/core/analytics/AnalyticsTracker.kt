/*
 * Sends anonymous usage events as JSON POST requests without blocking or failing the caller. The
 * public entry points each pick an event name, path and detail map and pass them to track. track
 * queues send on one daemon worker thread and discards any error, both when submitting and while
 * sending. send merges the detail with locale, device and version fields, attaches a persisted
 * random visitor id, and posts the body to the endpoint. A system property can override that
 * endpoint.
 */
package cc.pridario.app.core.analytics

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject

object AnalyticsTracker {
    private const val TRACK_ENDPOINT = "https://analytics.example/api/track/log"
    private const val PREFERENCES_NAME = "pridario_analytics"
    private const val VISITOR_ID_KEY = "anonymous_visitor_id"
    private const val EVENT_PAGE_VIEW = "pridario_page_view"
    private const val EVENT_EDITOR_EXPORT = "pridario_editor_export"
    /**
     * Connect and read timeouts of 4 seconds each bound how long one event can hold the single
     * worker before later events run.
     */
    private const val CONNECT_TIMEOUT_MILLIS = 4_000
    private const val READ_TIMEOUT_MILLIS = 4_000

    /**
     * Serializes the read-then-create of the visitor id, so concurrent callers cannot generate and
     * store two different ids.
     */
    private val visitorIdLock = Any()

    // Single daemon thread so pending events never keep the process alive.
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "pridario-analytics").apply { isDaemon = true }
    }

    /**
     * Records a page view for the root Android path with no detail fields.
     */
    fun trackAppOpen(context: Context) {
        track(
            context = context,
            event = EVENT_PAGE_VIEW,
            path = "/android",
            detail = emptyMap(),
        )
    }

    /**
     * Each argument becomes one key of the event's data object, next to the common fields that
     * send adds.
     */
    fun trackEditorExport(
        context: Context,
        layout: String,
        presentationStyle: String,
        imageCount: Int,
        outputPreset: String,
        outputWidth: Int,
        outputHeight: Int,
        destination: String,
    ) {
        track(
            context = context,
            event = EVENT_EDITOR_EXPORT,
            path = "/android/editor",
            detail = mapOf(
                "layout" to layout,
                "presentationStyle" to presentationStyle,
                "imageCount" to imageCount,
                "outputPreset" to outputPreset,
                "outputWidth" to outputWidth,
                "outputHeight" to outputHeight,
                "destination" to destination,
            ),
        )
    }

    private fun track(
        context: Context,
        event: String,
        path: String,
        detail: Map<String, Any>,
    ) {
        // The queued task captures only the application context, so an Activity passed in is not
        // held until the event is sent.
        val applicationContext = context.applicationContext
        // The outer runCatching drops errors from submitting the task. The inner one drops
        // network, JSON or package lookup errors inside the worker, so no failure reaches the
        // caller.
        runCatching {
            executor.execute {
                runCatching {
                    send(
                        context = applicationContext,
                        event = event,
                        path = path,
                        detail = detail,
                    )
                }
            }
        }
    }

    private fun send(
        context: Context,
        event: String,
        path: String,
        detail: Map<String, Any>,
    ) {
        val packageInfo = packageInfo(context)
        val versionName = packageInfo.versionName.orEmpty()
        val data = JSONObject()
        // Detail entries are written first, so a detail key equal to a common key such as path or
        // app is overwritten by the common value.
        detail.forEach { (key, value) -> data.put(key, value) }
        data.put("app", "pridario")
        data.put("path", path)
        // language comes from the first locale of the resources configuration; deviceLanguage
        // comes from the JVM default locale.
        data.put("language", context.resources.configuration.locales[0].toLanguageTag())
        data.put("deviceLanguage", Locale.getDefault().toLanguageTag())
        // A smallest width of 600dp or more counts as a tablet: 411dp gives mobile, 800dp gives
        // tablet.
        data.put(
            "deviceType",
            if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "mobile",
        )
        data.put("platform", "android")
        data.put("appVersion", versionName)
        data.put("versionCode", packageInfo.longVersionCodeCompat())

        val payload = JSONObject()
        payload.put("event", event)
        payload.put("data", data)
        payload.put("userId", anonymousVisitorId(context))

        val body = payload.toString().toByteArray(Charsets.UTF_8)
        // When the pridario.analyticsUrl system property is set, it replaces the default endpoint.
        val connection = URL(System.getProperty("pridario.analyticsUrl", TRACK_ENDPOINT)).openConnection() as HttpURLConnection
        try {
            connection.apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MILLIS
                readTimeout = READ_TIMEOUT_MILLIS
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("User-Agent", "Pridario-Android/$versionName")
                // Fixed-length streaming sends the exact byte count as the content length rather
                // than buffering or chunking the body.
                setFixedLengthStreamingMode(body.size)
            }
            connection.outputStream.use { output -> output.write(body) }
            // Reading responseCode completes the exchange, and the response body is never read.
            // errorStream is chosen for non-2xx codes because inputStream throws for them;
            // errorStream may be null, hence the safe call.
            val statusCode = connection.responseCode
            val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
            stream?.close()
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect()
        }
    }

    // Returns the stored visitor id, creating and persisting a random one when missing or blank.
    private fun anonymousVisitorId(context: Context): String = synchronized(visitorIdLock) {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        preferences.getString(VISITOR_ID_KEY, null)?.takeIf { it.isNotBlank() } ?: run {
            val generated = UUID.randomUUID().toString()
            // apply persists asynchronously; the new id is returned at once either way.
            preferences.edit().putString(VISITOR_ID_KEY, generated).apply()
            generated
        }
    }

    private fun packageInfo(context: Context): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

    /**
     * longVersionCode exists from API 28; below that, the int versionCode is widened to Long.
     */
    private fun PackageInfo.longVersionCodeCompat(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode
        } else {
            @Suppress("DEPRECATION")
            versionCode.toLong()
        }
}
