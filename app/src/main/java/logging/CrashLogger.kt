package logging

import timber.log.Timber

/** Crash reporting: the user id and keys go with every exception logged. */
object CrashLogger {

    private val keys = linkedMapOf<String, String>()

    @JvmStatic
    fun setUserId(id: String) = setString("userId", id)

    @JvmStatic
    fun setString(key: String, value: String) {
        keys[key] = value
    }

    @JvmStatic
    fun logError(throwable: Throwable?, message: String) = Timber.e(throwable, "%s %s", message, keys)

    @JvmStatic
    fun logException(throwable: Throwable) = Timber.e(throwable, "%s", keys)
}
