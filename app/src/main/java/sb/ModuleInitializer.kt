package sb

import android.content.Context
import android.content.pm.ApplicationInfo
import timber.log.Timber

/** Starts the framework's modules that need the application: logging to logcat in debug builds. */
object ModuleInitializer {
    fun init(context: Context) {
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) Timber.plant(Timber.DebugTree())
    }
}
