package settings

import da.ObjectMapperProvider
import la.SettingsCache

/** The framework's reads of the settings, by kind. */
object LocalizedStrings {

    @JvmStatic
    @JvmOverloads
    fun string(key: String, default: String = ""): String = SettingsStrings.NNSettingsString(key, default)

    @JvmStatic
    @JvmOverloads
    fun url(key: String, default: String = ""): String = SettingsStrings.NNSettingsUrl(key, default)

    @JvmStatic
    @JvmOverloads
    fun integer(key: String, default: Int = 0): Int = SettingsStrings.NNSettingsInt(key, default)

    /** An object setting read as [type]; null when missing or of another shape. */
    @JvmStatic
    fun <T> `object`(key: String, type: Class<T>): T? = SettingsCache.value(key)?.let {
        runCatching { ObjectMapperProvider.get().convertValue(it, type) }.getOrNull()
    }

    /** The same, read from [default] (JSON) when the setting is missing. */
    @JvmStatic
    fun <T> `object`(key: String, default: String, type: Class<T>): T? =
        `object`(key, type) ?: default.takeIf { it.isNotBlank() }?.let { runCatching { ObjectMapperProvider.get().readValue(it, type) }.getOrNull() }

    /** The URL of the API collection [name]: the setting `ApiCollectionURL` with `{COLLECTION}` filled. */
    @JvmStatic
    fun apiCollection(name: String): String = url("ApiCollectionURL").replace("{COLLECTION}", name)
}
