package utils

import android.content.Context
import java.io.File

object ColorResolver {
    /** The path of a JSON file kept in the app's files (a served form's local copy). */
    fun jsonFileDir(context: Context, name: String): String = File(context.filesDir, name).path
}
