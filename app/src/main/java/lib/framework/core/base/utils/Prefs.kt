package lib.framework.core.base.utils

import json.Mapper
import settings.SettingsStrings

/** The framework's settings reader for its Java classes. */
object Prefs {
    @JvmStatic
    fun url(key: String): String = SettingsStrings.NNSettingsUrl(key)

    @JvmStatic
    fun url(key: String, default: String): String = SettingsStrings.NNSettingsUrl(key, default)

    /** The text setting [key]; [default] when the key is null or not set. */
    @JvmStatic
    fun string(key: String?, default: String?): String? = key?.let { SettingsStrings.NNSettingsString(it, default.orEmpty()) } ?: default

    /** [value] as JSON. */
    @JvmStatic
    fun string(value: Any?): String = Mapper.get().writeValueAsString(value)

    @JvmStatic
    fun integer(key: String): Int = SettingsStrings.NNSettingsInt(key)
}
