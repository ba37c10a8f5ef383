package parsing

import json.Mapper

/** Reading JSON text with the app's mapper. */
object Json {

    /** [json] read as [type]; null when it is null or does not parse. */
    fun <T> `object`(json: String?, type: Class<T>): T? =
        json?.let { runCatching { Mapper.get().readValue(it, type) }.getOrNull() }
}
