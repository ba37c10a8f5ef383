package analytics

import android.app.Application
import com.cyrolor.morelyticssdk.Morelytics
import org.greenrobot.eventbus.EventBus
import settings.NNSettingsString
import ua.MorelyticsDeviceIdUpdateEvent
import ua.MorelyticsSessionIdUpdateEvent

/** The app's analytics, on the Morelytics SDK; its id changes are posted on EventBus. */
object Tracker {

    fun init(application: Application) {
        Morelytics.init(application, NNSettingsString("MorelyticsApiKey"), object : Morelytics.Listener {
            override fun onDeviceIdUpdated(deviceId: String) =
                EventBus.getDefault().post(MorelyticsDeviceIdUpdateEvent(deviceId))

            override fun onSessionIdUpdated(sessionId: String) =
                EventBus.getDefault().post(MorelyticsSessionIdUpdateEvent(sessionId))
        })
    }

    fun deviceId(): String = Morelytics.getDeviceId().orEmpty()

    fun sessionId(): String = Morelytics.getSessionId().orEmpty()

    fun trackVenueUpdate(venueId: Long) = Morelytics.trackEvent("venue_update", mapOf("venueId" to venueId.toString()))

    /** The app was opened from a push message [pushId] carrying [action]. */
    fun trackPushLaunch(pushId: String, action: String) =
        Morelytics.trackEvent("push_launch", mapOf("pushId" to pushId, "action" to action))

    /** The web page [url] was opened on [screen]. */
    fun trackWebUrl(screen: String, url: String) = Morelytics.trackEvent("web_url", mapOf("screen" to screen, "url" to url))

    /** The basket was shown, [isEmpty] or with lines. */
    fun trackBasketUpdate(isEmpty: Boolean) = Morelytics.trackEvent("basket_update", mapOf("empty" to isEmpty.toString()))
}
