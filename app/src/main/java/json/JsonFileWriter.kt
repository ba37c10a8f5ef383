package json

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File

/** JSON files on the device, read and written with the app's mapper. */
object JsonFileWriter {
    @JvmStatic
    fun get(): ObjectMapper = Mapper.get()

    /** The file's JSON as [type]; throws when the file is missing or does not parse. */
    @JvmStatic
    fun <T> objectOrThrow(file: File, type: Class<T>): T = get().readValue(file, type)

    /** The JSON text as [type]; null when there is none or it does not parse. */
    @JvmStatic
    fun <T> `object`(json: String?, type: Class<T>): T? = json?.let { runCatching { get().readValue(it, type) }.getOrNull() }
}
