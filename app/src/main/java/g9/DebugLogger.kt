package g9

import app.AppContext
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the app's log in a file in the files dir (`debug_logs/<tag>.log`). In [Mode.ROTATE] a full
 * file is moved to `<tag>.1.log` and a new one begins with the status lines of [statusProvider].
 */
object DebugLogger {

    enum class Mode { ROTATE, APPEND }

    private const val MAX_BYTES = 512 * 1024

    fun init(tag: String, mode: Mode, statusProvider: () -> String) {
        val dir = File(AppContext.getContext().filesDir, "debug_logs").apply { mkdirs() }
        Timber.plant(FileTree(File(dir, "$tag.log"), File(dir, "$tag.1.log"), mode, statusProvider))
    }

    private class FileTree(
        val file: File,
        val previous: File,
        val mode: Mode,
        val statusProvider: () -> String
    ) : Timber.Tree() {
        private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

        @Synchronized
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (mode == Mode.ROTATE && file.length() > MAX_BYTES) {
                previous.delete()
                file.renameTo(previous)
            }
            if (!file.exists()) file.writeText(statusProvider() + "\n")
            file.appendText("${time.format(Date())} $priority ${tag.orEmpty()}: $message\n")
            t?.let { file.appendText(it.stackTraceToString()) }
        }
    }
}
