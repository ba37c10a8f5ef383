package reporting

import analytics.Analytics
import timber.log.Timber

/** A screen started without the [name]d [kind] it needs: logged, and sent to [analytics] as [event]. */
fun reportMissingData(kind: String, name: String, analytics: Analytics, event: String) {
    Timber.w("%s: no %s", event, name)
    analytics.logEvent(event, mapOf(kind to name))
}
