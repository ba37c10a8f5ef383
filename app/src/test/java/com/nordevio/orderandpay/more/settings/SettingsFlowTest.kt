/*
 * Drives the More screen's settings in Robolectric against the stub server, which setUp starts and
 * tearDown stops around every test. The first test mocks Play services' location statics so the
 * finder can compute distances. It then switches the unit to km from the settings fragment and
 * builds a new finder from the old intent to see the new unit. The second test checks the push
 * status both ways it is reported, and the third long-presses into the QA environments screen and
 * confirms a switch there. The settings helper waits until More has attached its one
 * SettingsFragment before any test touches it.
 */
package com.nordevio.orderandpay.more.settings

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.widget.Spinner
import com.cyrolor.framework.nnsettings.qa.EnvironmentsActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.databinding.SettingsBinding
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.more.MoreActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import ea.PushManager
import la.SettingsCache
import push.PushNotifications
import utils.LocationHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.MockedStatic
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import stubserver.StubServer

/** The settings screen from More: the distance unit the pub lists show, and the QA environments behind the app id row. */
@RunWith(RobolectricTestRunner::class)
class SettingsFlowTest {
    /**
     * A new server for each test; preferences built from its url() are only valid while it runs.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    private fun settings(more: MoreActivity): SettingsFragment {
        // Fragment commits land asynchronously, so poll until one is attached; single() then fails
        // the test if More holds none or more than one.
        Screens.waitFor { more.supportFragmentManager.fragments.any { it is SettingsFragment } }
        return more.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    @Test
    fun switchingUnitsToKmChangesThePubListsDistances() {
        // Play services can't run here: its settings check passes and its last location is the one given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The fused client's last location resolves at once to a fixed point, so LocationHelper
        // gets a position with no real provider behind it.
        val fused = Mockito.mock(FusedLocationProviderClient::class.java)
        Mockito.`when`(fused.lastLocation).thenReturn(Tasks.forResult(Location("").apply { latitude = 51.5; longitude = -0.13 }))
        val client = Mockito.mock(SettingsClient::class.java)
        // A completed task with a null result stands for a passed location-settings check,
        // whatever request is sent.
        Mockito.`when`(client.checkLocationSettings(Mockito.any(LocationSettingsRequest::class.java))).thenReturn(Tasks.forResult(null))
        // Static mocking is scoped: use closes it when the block ends, so everything that reaches
        // LocationServices has to run inside the block.
        val locationServices: MockedStatic<LocationServices> = Mockito.mockStatic(LocationServices::class.java)
        locationServices.use {
            it.`when`<SettingsClient> { LocationServices.getSettingsClient(Mockito.any(Context::class.java)) }.thenReturn(client)
            it.`when`<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(Mockito.any(Context::class.java)) }.thenReturn(fused)
            // Fetch the location first and wait until it is stored, so the finder already has a
            // position when it lists pubs with their distances.
            LocationHelper.getCurrentLocation {}
            Screens.waitFor { LocationHelper.lastLocation != null }
            PreferenceStore.putBoolean("onboardingComplete", true)
            // With the homescreen flow off in the cached settings, the launch goes to the finder,
            // which is where the distances show.
            SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
            PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
            val start = Screens.launch()
            val finder = Screens.next(start, FinderActivity::class.java)
            // Miles is the unit before the switch; waiting for it also shows the list has loaded.
            Screens.waitFor { Screens.texts(finder).any { t -> t.endsWith(" miles") } }

            finder.performAction("NN4MWS::GOTO_SETTINGS")
            Screens.click(settings(Screens.next(finder, MoreActivity::class.java)).requireActivity(), "km")
            // A new finder built from the same intent reads the unit as it is saved now.
            val again = Robolectric.buildActivity(FinderActivity::class.java, finder.intent).setup().get()
            Screens.waitFor { Screens.texts(again).any { t -> t.endsWith(" km") } }
            // Every distance has switched, not just some of them.
            assertTrue(Screens.texts(again).none { t -> t.endsWith(" miles") })
        }
    }

    /**
     * Push is ENABLED at the start here. The user's switch turned off gives DISABLED, and
     * notifications blocked by the system give BLOCKED even with the switch on. PushManager
     * reports both cases as "disabled".
     */
    @Test
    fun pushIsOnOnlyWhileTheUserAndTheSystemAllowItAndTheRegistrationSaysSo() {
        assertEquals(PushNotifications.PushStatus.ENABLED, PushNotifications.pushStatus())
        PushNotifications.setEnabled(false)
        assertEquals(PushNotifications.PushStatus.DISABLED, PushNotifications.pushStatus())
        assertEquals("disabled", PushManager.pushStatus())
        PushNotifications.setEnabled(true)
        // The user's switch is back on first, so BLOCKED can only come from the system's
        // notification setting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertEquals(PushNotifications.PushStatus.BLOCKED, PushNotifications.pushStatus())
        assertEquals("disabled", PushManager.pushStatus())
    }

    @Test
    fun theAppIdsLongPressOpensTheQaEnvironmentsWhereSwitchingPointsTheSettingsThereAndClearsTheData() {
        // More is started straight at settings, with the same action string the finder's test uses
        // to open it.
        val more = Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_SETTINGS")).setup().get()
        val fragment = settings(more)
        SettingsBinding.bind(fragment.requireView()).e.root.performLongClick()
        val qa = Screens.next(fragment.requireActivity(), EnvironmentsActivity::class.java)
        // Before any switch, the screen's first text is Local.
        assertEquals("Local", Screens.texts(qa).first())
        // Stored only after the QA screen has opened, so its removal below can only come from the
        // switch.
        PreferenceStore.putString("email", "ann@example.com")

        // Selecting the spinner's position 2 is what leads to the staging settings URL asserted at
        // the end.
        qa.findViewById<Spinner>(com.nordevio.orderandpay.R.id.environments_spinner).setSelection(2)
        // The selection asks for confirmation first; the wait is for that dialog to show before
        // its positive button is pressed.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The data goes, the settings URL is the staging one; its settings arriving end the app.
        Screens.waitFor { shadowOf(qa).nextStartedActivity?.getBooleanExtra("kill_app", false) == true }
        assertNull(PreferenceStore.getString("email"))
        // The staging URL is the stub server's base URL with an environment query added.
        assertEquals(server.url() + "/orderapp/settings.json?environment=staging", PreferenceStore.getString("SettingsURL"))
    }
}
