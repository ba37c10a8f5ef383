package localisation

import parsing.Json
import settings.LocalizedStrings

/**
 * The object setting named by this key, read as [type]. When the setting is missing, [default]
 * (JSON) is read instead; a blank default gives null.
 */
fun <T> String.`object`(default: String, type: Class<T>): T? =
    LocalizedStrings.`object`(this, type)
        ?: Json.`object`(default.takeIf { it.isNotBlank() }, type)
