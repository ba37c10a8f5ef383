package logging

import timber.log.Timber

/** The app's log lines; a null tag logs under the calling class. */
object AppLogger {
    fun d(tag: String?, message: String) {
        if (tag != null) Timber.tag(tag)
        Timber.d(message)
    }

    fun e(t: Throwable, message: String) = Timber.e(t, message)

    fun e(tag: String?, message: String) {
        if (tag != null) Timber.tag(tag)
        Timber.e(message)
    }
}
