package utils

import android.content.Context
import androidx.annotation.ColorRes
import extensions.color
import java.io.File

object ColorResolver {
    /** A colour resource's value. */
    fun color(context: Context, @ColorRes id: Int): Int = context.color(id)

    /** The path of a JSON file kept in the app's files (a served form's local copy). */
    fun jsonFileDir(context: Context, name: String): String = File(context.filesDir, name).path
}
