package settings

import helpers.replaceTokens
import network.ApiClient
import android.os.Handler
import android.os.Looper
import app.AppContext
import ka.SettingsInitialisedEvent
import la.SettingsCache
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import preferences.PreferenceStore
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Loads the settings at start and refreshes them from the settings URL. The URL is the setting
 * `SettingsURL`, unless the preference of the same name points the app at another server.
 */
class SettingsManager private constructor() {

    companion object {
        private val instance = SettingsManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private val main = Handler(Looper.getMainLooper())

    val settingsUrl: String
        get() = PreferenceStore.getString("SettingsURL") ?: SettingsCache.string("SettingsURL").orEmpty()

    val screenWidth: Int
        get() = AppContext.getContext().resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = AppContext.getContext().resources.displayMetrics.heightPixels

    @JvmName("screenHeightPixels")
    fun getScreenHeight() = screenHeight

    fun init() {
        EventBus.getDefault().post(SettingsInitialisedEvent())
        updateSettingsFromServer()
    }

    /** Downloads the settings in the background; the result is posted on the main thread. */
    fun updateSettingsFromServer() {
        val url = settingsUrl
        thread(name = "settings") {
            val event: Any = try {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("settings: HTTP ${response.code}")
                    SettingsCache.update(response.body.bytes())
                }
                SettingsDownloadedEvent()
            } catch (e: Exception) {
                SettingsDownloadFailedEvent(e)
            }
            main.post { EventBus.getDefault().post(event) }
        }
    }

    /** The app's version name cut to its first [parts] numbers, joined with [separator]. */
    fun getVersionNumber(parts: Int, separator: Char): String {
        val context = AppContext.getContext()
        val name = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        return name.split('.').take(parts).joinToString(separator.toString())
    }

    @JvmOverloads
    fun getUrl(key: String, default: String = "", replacements: Map<String, String> = emptyMap()): String =
        (SettingsCache.string(key) ?: default).replaceTokens(replacements)

    /** The setting as a number; [default] (-1 when not given) when missing or not a number. */
    @JvmOverloads
    fun getInteger(key: String, default: Int = -1): Int = SettingsStrings.NNSettingsInt(key, default)
}
