package utils

import android.os.Bundle
import timber.log.Timber

/** Notes about the app's state for crash reports; the app's log stands in for the crash service. */
object AppCenterUtils {

    /** Logs which keys a screen ([className]) saves in [bundle] at [where]. */
    fun logToAppCenter(bundle: Bundle, where: String, className: String) {
        Timber.i("%s %s: %s", where, className, bundle.keySet().sorted())
    }
}
