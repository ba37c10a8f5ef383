/*
 * Walks from the launcher to the pub finder, opens its map, touches a marker's info window and
 * lands on a pub's details page, all against the stub server. find and mapView search the view
 * tree depth-first for a TextView with exactly the given text, or for the first MapView. The tests
 * then read opening times and facilities, follow the hotel tab's button to its web page, and tick
 * pubs and a hotel as visited, checking both the stored state and the visited screen's counts.
 */
package com.nordevio.orderandpay.pubdetails

import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import android.webkit.WebView
import com.google.android.gms.maps.MapView
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.hotels.HotelsActivity
import com.nordevio.orderandpay.pubsandhotelsvisited.PubsAndHotelsVisitedActivity
import extensions.isHotelVisited
import helpers.isPubVisited
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer
import java.net.URL

/** From the launcher to the pub selection, then a pub's details, its hotel and the pubs visited. */
@RunWith(RobolectricTestRunner::class)
class PubDetailsFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Depth-first, returning the first match in child order; the text must be equal, so labels
     * with leading spaces need those spaces in the search.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * The same walk as find, matched by type instead of text.
     */
    private fun mapView(view: View): MapView? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { mapView(view.getChildAt(it)) }
        else -> null
    }

    /** The pub selection, reached from the launcher, then on its map the info of the pin [name]. */
    private fun openDetails(name: String): PubDetailsActivity {
        // No selected pub, onboarding done and the home screen flow off are the state under which
        // the launch is expected to reach the finder.
        AppSession.selectedPub = null
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        Screens.waitFor { start.isFinishing }
        val finder = Screens.next(start, FinderActivity::class.java)
        Screens.waitFor { find(finder.window.decorView, "The Crown") != null }
        // Switches the finder to its map; markers appear only after loading, hence the wait below.
        find(finder.window.decorView, "Map")!!.performClick()
        Screens.waitFor { mapView(finder.window.decorView)?.map?.markers?.isNotEmpty() == true }
        val map = mapView(finder.window.decorView)!!.map
        val window = map.tapMarker(map.markers.first { it.title == name })!!
        // A raw ACTION_DOWN at (1, 1) is dispatched to the title instead of a click; the touch is
        // what must open the details.
        window.findViewById<View>(R.id.map_info_window_title).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        val details = Screens.next(finder, PubDetailsActivity::class.java)
        // The Facilities text shows that the details have been filled in from the server.
        Screens.waitFor { Screens.texts(details).contains("Facilities") }
        return details
    }

    @Test
    fun pubDetailsShowTheServedOpeningTimesAndFacilities() {
        val details = openDetails("The Red Lion")
        val texts = Screens.texts(details)
        assertTrue(texts.containsAll(listOf("The Red Lion", "1 Strand, London, WC2N 5DU", "Real ale", "Free wifi")))
        // Opening hours start collapsed: no weekday shows until the header is tapped.
        assertTrue("Friday" !in texts)
        details.findViewById<View>(R.id.opening_hours_header).performClick()
        // Special days are listed with the weekdays once the section is expanded.
        assertTrue(Screens.texts(details).containsAll(listOf("Friday", "08:00 - 01:00", "Sunday", "10:00 - 22:30", "Christmas", "Boxing Day")))
    }

    @Test
    fun theHotelButtonOfAPubInAHotelOpensTheHotelPage() {
        val details = openDetails("The Red Lion")
        details.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        Screens.waitFor { Screens.texts(details).contains("Book a room") }
        details.findViewById<View>(R.id.pub_details_venue_selection_button).performClick()
        val hotels = Screens.next(details, HotelsActivity::class.java)
        // The web view's last loaded URL must be the hotel page for venue 101 on the stub server;
        // reading that URL directly checks the page content.
        val url = shadowOf(hotels.findViewById<WebView>(R.id.hotels_webview)).lastLoadedUrl
        assertEquals(server.url() + "/orderapp/hotels/101", url)
        assertTrue(URL(url).readText().contains("The Red Lion hotel"))
    }

    @Test
    fun theVisitedListShowsAPubOnceItWasVisited() {
        val details = openDetails("The Crown")
        // One tap flips the label from the prompt to the visited text.
        assertTrue(Screens.texts(details).contains("Tick if you have visited this pub"))
        details.findViewById<View>(R.id.venue_visited_detail).performClick()
        assertTrue(Screens.texts(details).contains("You have visited this pub"))
        details.performAction("GOTO_PUBS_VISITED")
        val visited = Screens.next(details, PubsAndHotelsVisitedActivity::class.java)
        // 1/4 counts one visited pub out of four; visited names show with two leading spaces,
        // which the later lookup of the mark also uses.
        Screens.waitFor { Screens.texts(visited).containsAll(listOf("Pubs 1/4", "  The Crown", "Tick a pub as visited on its details page, or tap it here.")) }
        // A tap on a row here ticks that pub too: it is stored, the count rises and its name gets the mark.
        (find(visited.window.decorView, "The Red Lion")!!.parent as View).performClick()
        Screens.waitFor { Screens.texts(visited).any { it.startsWith("Pubs 2/") } }
        // Once visited, the name is a Spanned with leading spaces and an ImageSpan for the mark.
        val name = (find(visited.window.decorView, "  The Red Lion") as TextView).text as Spanned
        assertTrue(isPubVisited("101") && name.getSpans(0, name.length, ImageSpan::class.java).isNotEmpty())
        // On the hotels tab a tap ticks the hotel stayed at, and leaves the pub ticked.
        (find(visited.window.decorView, "Hotels 0/1")!!.parent as View).performClick()
        Screens.waitFor { find(visited.window.decorView, "The Red Lion") != null }
        (find(visited.window.decorView, "The Red Lion")!!.parent as View).performClick()
        Screens.waitFor { Screens.texts(visited).contains("Hotels 1/1") }
        assertTrue(isHotelVisited("101") && isPubVisited("101"))
    }
}
