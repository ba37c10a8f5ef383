/*
 * Follows a push from delivery to the inbox. The served messages are loaded through
 * RemoteMessageManager, a RemoteMessage is handed to WSFirebaseListenerService, and the posted
 * notification's tap intent opens StartupActivity, which starts InboxActivity. The inbox must list
 * the push beside the served message, and tapping the served row opens the finder. There is no
 * setUp, so the stub server is started here and stopped in finally.
 */
package com.nordevio.orderandpay.inbox

import android.app.Notification
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.base.StartupActivity
import com.nordevio.orderandpay.finder.FinderActivity
import ha.RemoteMessageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore

/** A push handed to the app's messaging service as Firebase would, from its notification to the inbox. */
@RunWith(RobolectricTestRunner::class)
class InboxFlowTest {

    @Test
    fun aDeliveredPushShowsInTheInboxBesideTheServedMessagesAndARowRunsItsAction() {
        val server = Screens.startServer()
        try {
            PreferenceStore.putBoolean("firstRun", false)
            PreferenceStore.putBoolean("onboardingComplete", true)
            // The served messages are fetched and waited for first, so the inbox can list them
            // beside the push.
            RemoteMessageManager.getInstance().retrieveRemoteMessages()
            Screens.waitFor { RemoteMessageManager.getInstance().messages.isNotEmpty() }

            val service = Robolectric.buildService(WSFirebaseListenerService::class.java).create().get()
            // The message carries only data, no notification part, so any notification posted
            // comes from the service itself.
            service.onMessageReceived(
                RemoteMessage.Builder("app@fcm.googleapis.com").setData(
                    mapOf("ID" to "push-1", "Title" to "Your table is ready", "Message" to "Head to table 12.", "Expiry" to "4102444800", "ImageURL" to "")
                ).build()
            )
            val system = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)
            // single() fails unless exactly one notification was posted.
            val posted = shadowOf(system).allNotifications.single()
            assertEquals("Your table is ready", posted.extras.getString(Notification.EXTRA_TITLE))

            // Its tap opens the start, which goes on to the inbox (started last): the push has no action of its own.
            val start = Robolectric.buildActivity(StartupActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()
            // StartupActivity finishes once it has routed on, so after this the started inbox
            // intent can be read.
            Screens.waitFor { start.isFinishing }
            val inboxIntent = shadowOf(start).nextStartedActivity
            assertEquals(InboxActivity::class.java.name, inboxIntent.component?.className)
            val inbox = Robolectric.buildActivity(InboxActivity::class.java, inboxIntent).setup().get()
            val rows = inbox.findViewById<RecyclerView>(R.id.rv_inbox)
            // Layout repeats on each poll so that rows are bound as the list fills.
            Screens.waitFor {
                rows.measure(1080, 1920)
                rows.layout(0, 0, 1080, 1920)
                Screens.texts(inbox).containsAll(listOf("Your table is ready", "Head to table 12.", "Quiz night"))
            }
            assertFalse("No messages yet" in Screens.texts(inbox))
            // Newest first: the push, then the served message, whose action runs on its tap.
            rows.getChildAt(1).performClick()
            Screens.next(inbox, FinderActivity::class.java)
        } finally {
            Screens.stop(server)
        }
    }
}
