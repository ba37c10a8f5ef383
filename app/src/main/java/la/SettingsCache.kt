package la

import helpers.replaceTokens
import app.AppContext
import com.fasterxml.jackson.core.type.TypeReference
import da.ObjectMapperProvider
import ia.PlaceholderValuesEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The settings in memory: the defaults shipped in the app's assets (`settings.json`), overlaid
 * with the last settings downloaded (kept in the files dir across runs). Values are read with
 * their `{TOKEN}` placeholders replaced by the latest [PlaceholderValuesEvent] values.
 */
object SettingsCache {

    private const val DEFAULTS_ASSET = "settings.json"
    private const val DOWNLOADED_FILE = "settings.json"

    private val values = ConcurrentHashMap<String, Any>()
    private val placeholders = ConcurrentHashMap<String, String>()
    private val mapType = object : TypeReference<Map<String, Any?>>() {}

    private val downloadedFile: File
        get() = File(AppContext.getContext().filesDir, DOWNLOADED_FILE)

    @JvmStatic
    fun init() {
        values.clear()
        AppContext.getContext().assets.open(DEFAULTS_ASSET).use { putAll(it.readBytes()) }
        if (downloadedFile.exists()) putAll(downloadedFile.readBytes())
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /** Stores newly downloaded settings over the current ones; throws on JSON that isn't an object. */
    fun update(json: ByteArray) {
        putAll(json)
        downloadedFile.writeBytes(json)
    }

    private fun putAll(json: ByteArray) {
        ObjectMapperProvider.get().readValue(json, mapType).forEach { (k, v) -> if (v != null) values[k] = v }
    }

    /** When the last downloaded settings were stored (0: only the shipped ones so far). */
    val updatedAt: Long
        get() = downloadedFile.lastModified()

    /** The raw value: a string, number, boolean, list or map; null when the key is not set. */
    fun value(key: String): Any? = values[key]

    /** The value as text with the placeholders replaced; null when the key is not set. */
    fun string(key: String): String? = value(key)?.let { replacePlaceholders(it.toString()) }

    fun replacePlaceholders(text: String): String = text.replaceTokens(placeholders)

    @Subscribe
    fun onPlaceholderValuesEvent(event: PlaceholderValuesEvent) {
        placeholders.putAll(event)
    }
}
