package localisation

import json.Mapper
import settings.LocalizedStrings

/**
 * The object setting named by this key, read as [type]. When the setting is missing, [default]
 * (JSON) is read instead; a blank default gives null.
 */
fun <T> String.`object`(default: String, type: Class<T>): T? =
    LocalizedStrings.`object`(this, type)
        ?: default.takeIf { it.isNotBlank() }?.let { runCatching { Mapper.get().readValue(it, type) }.getOrNull() }
