/*
 * Calls updateSettings on the application against the stub server and waits, running the main
 * looper, for the EventBus event it posts. It then reads one integer setting: the served value on
 * success, the shipped default after a failed download.
 */
package com.nordevio.orderandpay.base

import android.os.Looper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import settings.NNSettingsInt
import settings.SettingsDownloadFailedEvent
import settings.SettingsDownloadedEvent
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class WSApplicationTest {

    /**
     * Subscriber that records both settings events in arrival order.
     */
    class Events {
        val received = mutableListOf<Any>()
        @Subscribe fun on(event: SettingsDownloadedEvent) { received += event }
        @Subscribe fun on(event: SettingsDownloadFailedEvent) { received += event }
    }

    /**
     * Registered as each test instance is built and unregistered in tearDown.
     */
    private val events = Events().also { EventBus.getDefault().register(it) }
    /**
     * Port 0 starts the server on a free port.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(events)
        server.stop()
    }

    private fun <T> awaitEvent(type: Class<T>): T {
        // Up to 200 rounds with 25 ms sleeps, about five seconds, running posted main-looper work
        // before each check.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            events.received.firstOrNull { type.isInstance(it) }?.let { return type.cast(it) }
            Thread.sleep(25)
        }
        throw AssertionError("no ${type.simpleName}")
    }

    @Test
    fun firstRunDownloadsTheServersSettings() {
        val app = RuntimeEnvironment.getApplication() as WSApplication
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/settings.json")

        app.updateSettings()

        awaitEvent(SettingsDownloadedEvent::class.java)
        assertEquals(120, NNSettingsInt("GetMenuStockLevelsDefaultCallbackInSeconds"))
    }

    @Test
    fun serverDownKeepsTheShippedDefaults() {
        val app = RuntimeEnvironment.getApplication() as WSApplication
        // Stopped before the URL is set, so the download fails.
        server.stop()
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/settings.json")

        app.updateSettings()

        assertTrue(awaitEvent(SettingsDownloadFailedEvent::class.java).error != null)
        // 60 is the shipped default; the served file gives 120.
        assertEquals(60, NNSettingsInt("GetMenuStockLevelsDefaultCallbackInSeconds"))
    }
}
