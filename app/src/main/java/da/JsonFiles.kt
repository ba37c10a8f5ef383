package da

import json.JsonFileWriter
import java.io.File

/** Writes [data] as JSON to [file], making its folders. */
fun writeToDisk(data: Any, file: File) {
    file.parentFile?.mkdirs()
    JsonFileWriter.get().writeValue(file, data)
}

/** A web module's data: the page is loaded by the web view itself. */
class WebData
