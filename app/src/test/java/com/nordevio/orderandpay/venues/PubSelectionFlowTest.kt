/*
 * Two checks on venue choice. A flow test starts the app with onboarding done and the homescreen
 * off, and expects FinderActivity to be started over OrderLandingActivity. It picks The Crown
 * there and checks the pub that AppSession holds. A second test calls AppSession's ordering
 * helpers directly on the venue list served by the stub server.
 */
package com.nordevio.orderandpay.venues

import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import com.nordevio.orderandpay.venues.model.VenueList
import json.Mapper
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer
import java.net.URL

/** A later start without the homescreen: the order landing, then the pub selection, where a pub is chosen. */
@RunWith(RobolectricTestRunner::class)
class PubSelectionFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Depth-first search for a TextView whose whole text equals text; the first match in child
     * order wins, else null.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun laterStartReachesOrderLandingAndPubSelectionSelectsThePubChosen() {
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        // The start's settings refresh fails, so the setting above stays in use.
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        Screens.waitFor { start.isFinishing }
        // The pub selection is started last, over the order landing.
        val finder = Screens.next(start, FinderActivity::class.java)
        val landing = Screens.next(start, OrderLandingActivity::class.java)
        // The landing's location prompt appearing shows that screen has been laid out.
        Screens.waitFor { Screens.texts(landing).contains("Turn on location") }
        Screens.waitFor { find(finder.window.decorView, "The Crown").also { Screens.texts(finder) } != null }
        (find(finder.window.decorView, "The Crown")!!.parent as View).performClick()
        // 102 is The Crown's venueId on the stub server.
        assertEquals(102L, AppSession.selectedPub?.venueId)
    }

    @Test
    fun venuesAreOrderedByDistanceFromTheLocationElseByName() {
        val venues = Mapper.get().readValue(URL(server.url() + "/orderapp/venues.json"), VenueList::class.java).venues
        // 0.01 degrees of latitude is about 1,112 m (0.01 × ~111,200 m), which is why the distance
        // checked below lies in 1000–1200 m.
        val nearCrown = Location("").apply { latitude = venues[1].lat + 0.01; longitude = venues[1].long }
        // Besides returning the nearest-first order, updateVenuesDistances stores each venue's
        // distance, which the next line reads back from the same objects.
        assertEquals(listOf("The Crown", "The Red Lion", "The Harp", "The Ship"), AppSession.updateVenuesDistances(venues, nearCrown).map { it.name })
        assertTrue(venues.first { it.name == "The Crown" }.distanceFromLocationInMeters in 1000.0..1200.0)
        // With no location, names are ordered alphabetically.
        assertEquals(listOf("The Crown", "The Harp", "The Red Lion", "The Ship"), AppSession.sortVenuesByLocationOrAlphabetically(venues, null).map { it.name })
    }
}
