package settings

import helpers.replaceTokens
import android.graphics.Color
import da.ObjectMapperProvider
import la.SettingsCache

/**
 * Typed reads of the settings. A missing key, or a value that isn't of the type asked for, gives
 * the default. The same reads stand below as top-level functions.
 */
object SettingsStrings {

    @JvmStatic
    fun NNSettingsString(key: String): String = SettingsCache.string(key) ?: ""

    @JvmStatic
    fun NNSettingsString(key: String, default: String): String = SettingsCache.string(key) ?: default

    /** The text with each key of [replacements] replaced by its value. */
    @JvmStatic
    fun NNSettingsString(key: String, replacements: Map<String, String>): String =
        NNSettingsString(key).replaceTokens(replacements)

    /** The text for [count] things: `<key>Plural` for other than one (the key itself when it has none). */
    @JvmStatic
    fun NNSettingsPlural(key: String, count: Int): String =
        (if (count == 1) null else SettingsCache.string(key + "Plural")) ?: NNSettingsString(key)

    @JvmStatic
    fun NNSettingsUrl(key: String): String = NNSettingsString(key)

    @JvmStatic
    fun NNSettingsUrl(key: String, default: String): String = NNSettingsString(key, default)

    @JvmStatic
    @JvmOverloads
    fun NNSettingsInt(key: String, default: Int = 0): Int = number(key)?.toInt() ?: default

    @JvmStatic
    @JvmOverloads
    fun NNSettingsLong(key: String, default: Long = 0): Long = number(key)?.toLong() ?: default

    @JvmStatic
    @JvmOverloads
    fun NNSettingsFloat(key: String, default: Float = 0f): Float = number(key)?.toFloat() ?: default

    @JvmStatic
    @JvmOverloads
    fun NNSettingsBool(key: String, default: Boolean = false): Boolean =
        when (val v = SettingsCache.value(key)) {
            is Boolean -> v
            is Number -> v.toInt() != 0
            is String -> v.trim().lowercase().toBooleanStrictOrNull() ?: default
            else -> default
        }

    /** A colour setting as its text (`#RRGGBB`), for parseColour. */
    @JvmStatic
    fun NNSettingsColour(key: String): String = NNSettingsString(key)

    /** A colour setting (`#RRGGBB` or `#AARRGGBB`); black when missing or not a colour. */
    @JvmStatic
    fun NNSettingsColourInt(key: String): Int =
        runCatching { Color.parseColor(NNSettingsString(key).trim()) }.getOrDefault(Color.BLACK)

    /** A list setting read as items of [type]; empty when missing or of another shape. */
    @JvmStatic
    fun <T> NNSettingsList(key: String, type: Class<T>): List<T> =
        (SettingsCache.value(key) as? List<*>)?.mapNotNull {
            runCatching { ObjectMapperProvider.get().convertValue(it, type) }.getOrNull()
        } ?: emptyList()

    private fun number(key: String): Number? = when (val v = SettingsCache.value(key)) {
        is Number -> v
        is String -> v.trim().toBigDecimalOrNull()
        else -> null
    }
}

fun NNSettingsString(key: String): String = SettingsStrings.NNSettingsString(key)
fun NNSettingsString(key: String, default: String): String = SettingsStrings.NNSettingsString(key, default)
fun NNSettingsString(key: String, replacements: Map<String, String>): String = SettingsStrings.NNSettingsString(key, replacements)
@JvmName("NNSettingsStringOf")
fun String.NNSettingsString(): String = SettingsStrings.NNSettingsString(this)
@JvmName("NNSettingsStringOf")
fun String.NNSettingsString(replacements: Map<String, String>): String = SettingsStrings.NNSettingsString(this, replacements)
@JvmName("NNSettingsStringOf")
fun String.NNSettingsString(default: String): String = SettingsStrings.NNSettingsString(this, default)
/** A colour setting as its text (`#RRGGBB`), for parseColour. */
fun NNSettingsColour(key: String): String = SettingsStrings.NNSettingsString(key)
fun NNSettingsUrl(key: String): String = SettingsStrings.NNSettingsUrl(key)
fun NNSettingsUrl(key: String, default: String): String = SettingsStrings.NNSettingsUrl(key, default)
/** The URL setting named by this string, else [default] (a screen's extra may hold a key or a URL). */
@JvmName("NNSettingsUrlOf")
fun String.NNSettingsUrl(default: String): String = SettingsStrings.NNSettingsUrl(this, default)
fun NNSettingsInt(key: String, default: Int = 0): Int = SettingsStrings.NNSettingsInt(key, default)
@JvmName("NNSettingsIntOf")
fun String.NNSettingsInt(default: Int = 0): Int = SettingsStrings.NNSettingsInt(this, default)
fun NNSettingsLong(key: String, default: Long = 0): Long = SettingsStrings.NNSettingsLong(key, default)
fun NNSettingsFloat(key: String, default: Float = 0f): Float = SettingsStrings.NNSettingsFloat(key, default)
fun NNSettingsBool(key: String, default: Boolean = false): Boolean = SettingsStrings.NNSettingsBool(key, default)
fun <T> NNSettingsList(key: String, type: Class<T>): List<T> = SettingsStrings.NNSettingsList(key, type)
