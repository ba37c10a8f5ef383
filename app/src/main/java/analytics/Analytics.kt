package analytics

import com.cyrolor.morelyticssdk.Morelytics

/** Named events with their values, sent to the app's analytics. */
object Analytics {

    fun logException(e: Exception) = Morelytics.trackEvent("Exception", mapOf("message" to e.toString()))

    fun logEvent(name: String, values: Map<String, String> = emptyMap()) = Morelytics.trackEvent(name, values)
}
