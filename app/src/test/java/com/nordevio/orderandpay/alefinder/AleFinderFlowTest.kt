/*
 * Runs the ale finder against the stub server with Play location services replaced by Mockito
 * mocks. It covers the pub listing, a pub's ales, ale search, the distance filter, select-all, a
 * distance of -1, a pub with no ales, and the missing-permission path. setUp clears the filters
 * held in the session, grants fine location, and makes LocationServices return a settings client
 * whose check succeeds and a fused client with a fixed last location. tearDown closes the static
 * mock. aleFinder() reaches the screen from the launcher, while find and seekBar walk view trees
 * depth-first to reach rows and the slider.
 */
package com.nordevio.orderandpay.alefinder

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefilters.AleFiltersActivity
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.search.AleSearchActivity
import com.nordevio.orderandpay.venues.fullscreen.BrowsePubsMapFragment
import com.nordevio.orderandpay.base.WSActivity
import filters.AleFinderFilters
import la.SettingsCache
import utils.LocationHelper
import session.AppSession
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import kotlinx.coroutines.runBlocking
import core.WSConstants.AleSearchType
import ales.AlesRepository
import org.junit.After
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
import preferences.PreferenceStore
import stubserver.StubServer

/** The ale finder from the launcher, the user a little way from The Red Lion (London), and the rules its screens rest on. */
@RunWith(RobolectricTestRunner::class)
class AleFinderFlowTest {
    private lateinit var server: StubServer
    /**
     * A MockedStatic stays active on this thread until it is closed, so tearDown must close it or
     * later tests would see the mocked LocationServices.
     */
    private lateinit var locationServices: MockedStatic<LocationServices>

    @Before
    fun setUp() {
        server = Screens.startServer()
        // The session outlives a test: the ale finder's filters start cleared.
        AleFinderFilters.resetAleFinderFilterValues()
        // Play services can't run here: its settings check passes and its last location is the one given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Latitude 51.5, longitude -0.13: half a mile from the nearer stub pub and about 160 miles
        // from the other, as the distance test relies on.
        val here = Location("").apply { latitude = 51.5; longitude = -0.13 }
        val settings = Mockito.mock(SettingsClient::class.java)
        // Tasks.forResult gives an already-completed successful task, so the settings check passes
        // at once.
        Mockito.`when`(settings.checkLocationSettings(Mockito.any(LocationSettingsRequest::class.java))).thenReturn(Tasks.forResult(null))
        val fused = Mockito.mock(FusedLocationProviderClient::class.java)
        // Every read of lastLocation yields the fixed position above.
        Mockito.`when`(fused.lastLocation).thenReturn(Tasks.forResult(here))
        // Only the two getters stubbed below return the mocks; other static calls on
        // LocationServices return Mockito defaults.
        locationServices = Mockito.mockStatic(LocationServices::class.java)
        locationServices.`when`<SettingsClient> { LocationServices.getSettingsClient(Mockito.any(Context::class.java)) }.thenReturn(settings)
        locationServices.`when`<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(Mockito.any(Context::class.java)) }.thenReturn(fused)
    }

    @After
    fun tearDown() {
        locationServices.close()
        Screens.stop(server)
    }

    /**
     * Depth-first, children in index order: returns the first TextView whose text exactly equals
     * the given string, or null if the tree has none.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * The same depth-first walk, returning the first SeekBar found.
     */
    private fun seekBar(view: View): SeekBar? = when (view) {
        is SeekBar -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { seekBar(view.getChildAt(it)) }
        else -> null
    }

    /** From the launcher, GOTO_ALE_FINDER (the drawer's row). */
    private fun aleFinder(): AleFinderActivity {
        // Sets up the start: onboarding is marked done, HomescreenFlowEnabled is false, and the
        // settings URL points at none.json on the stub server.
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        // The launcher finishes once it has moved on to the next screen.
        Screens.waitFor { start.isFinishing }
        // The first screen the start opens (the order landing or the pub selection) runs the action.
        var started: Intent? = null
        // Polls the launcher's recorded intents and keeps the first one started.
        Screens.waitFor { shadowOf(start).nextStartedActivity?.also { started = it } != null }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(started!!.component!!.className) as Class<WSActivity<*, *>>, started).setup().get()
        // Drains any further intents recorded on the launcher, so only the built screen is driven.
        while (shadowOf(start).nextStartedActivity != null) Unit
        screen.performAction("NN4MWS::GOTO_ALE_FINDER")
        // Screens.next picks up the AleFinderActivity that the action started from the built
        // screen.
        return Screens.next(screen, AleFinderActivity::class.java)
    }

    @Test
    fun aleFinderWithLocationListsThePubsWithAlesOn() {
        val aleFinder = aleFinder()
        // Both stub pubs and the search row must be listed together.
        Screens.waitFor { Screens.texts(aleFinder).containsAll(listOf("The Red Lion", "The Crown", "Search for ales")) }
    }

    @Test
    fun aPubsAlesScreenListsTheAlesOnThere() {
        val aleFinder = aleFinder()
        Screens.waitFor { find(aleFinder.window.decorView, "The Red Lion") != null }
        (find(aleFinder.window.decorView, "The Red Lion")!!.parent as View).performClick()
        val ales = Screens.next(aleFinder, AlesInPubActivity::class.java)
        Screens.waitFor { Screens.texts(ales).containsAll(listOf("Ales on now", "Harbour Bitter", "Golden Meadow", "In the cellar")) }
        // An ale the stub lists for no tap or cellar in this pub must not appear.
        assertTrue("Northern Porter" !in Screens.texts(ales))
    }

    @Test
    fun findingASearchedAleShowsOnlyThePubsWithItOn() {
        // Pub 102 is marked visited beforehand, which changes how its name is shown in the finder.
        PreferenceStore.putStringSet("pubsVisitedList", setOf("102"))
        val aleFinder = aleFinder()
        Screens.waitFor { find(aleFinder.window.decorView, "Search for ales") != null }
        find(aleFinder.window.decorView, "Search for ales")!!.performClick()
        val search = Screens.next(aleFinder, AleSearchActivity::class.java)
        Screens.waitFor { Screens.texts(search).contains("Harbour Bitter") }
        search.findViewById<EditText>(R.id.search_edit_text).setText("porter")
        // The list filters as the text changes; both conditions are checked in one poll, so a list
        // that has not been filtered yet does not pass.
        Screens.waitFor { Screens.texts(search).let { "Northern Porter" in it && "Harbour Bitter" !in it } }
        (find(search.findViewById(R.id.ales_recycler_view), "Northern Porter")!!.parent.parent as View).performClick()
        // Choosing one ale sets the button's count.
        Screens.waitFor { Screens.texts(search).contains("Find 1 ales") }
        search.findViewById<View>(R.id.find_ales_button).performClick()
        val finder = Screens.next(search, FinderActivity::class.java)
        // The Crown (102), visited, has its name after the visited mark (an image between two spaces).
        Screens.waitFor { Screens.texts(finder).contains("  The Crown") }
        assertTrue("The Red Lion" !in Screens.texts(finder))
    }

    @Test
    fun theFiltersDistanceDropsAPubBeyondIt() {
        val aleFinder = aleFinder()
        Screens.waitFor { Screens.texts(aleFinder).contains("The Crown") }
        // The toolbar's reusable icon opens the filters screen.
        aleFinder.baseBinding.toolbar.menu.performIdentifierAction(R.id.action_reusable_icon, 0)
        val filters = Screens.next(aleFinder, AleFiltersActivity::class.java)
        Screens.waitFor { Screens.texts(filters).contains("Ale type") }
        // The slider's start is a mile; The Red Lion is half a mile away, The Crown some 160 miles.
        seekBar(filters.window.decorView)!!.progress = 0
        // Shown once the slider's change has been applied.
        Screens.waitFor { Screens.texts(filters).contains("1 miles") }
        find(filters.window.decorView, "Filter ales")!!.performClick()
        val finder = Screens.next(filters, FinderActivity::class.java)
        Screens.waitFor { Screens.texts(finder).contains("The Red Lion") }
        // The farther pub is beyond the one-mile limit.
        assertTrue("The Crown" !in Screens.texts(finder))
    }

    @Test
    fun selectAllChoosesEveryAleAndAnAleNoPubHasCantBeChosen() {
        // Opened directly with a null argument, without going through the launcher.
        val search = Robolectric.buildActivity(AleSearchActivity::class.java, AleSearchActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        Screens.waitFor { Screens.texts(search).contains("Harbour Bitter") }
        val selectAll = search.binding.aleFiltersSearchSelectAllLayout
        // Clicking the whole select-all row ticks it and chooses every selectable ale, three in
        // the stub data.
        selectAll.root.performClick()
        Screens.waitFor { Screens.texts(search).contains("Find 3 ales") }
        // One ale dropped unticks the box and leaves the others chosen; unticked while all are chosen, it drops them all.
        (find(search.binding.alesRecyclerView, "Harbour Bitter")!!.parent.parent as View).performClick()
        Screens.waitFor { Screens.texts(search).contains("Find 2 ales") }
        assertFalse(selectAll.selectAllCheckbox.isChecked)
        // Ticking the box again chooses all three.
        selectAll.selectAllCheckbox.performClick()
        Screens.waitFor { Screens.texts(search).contains("Find 3 ales") }
        // Unticked while all three are chosen, so every ale is dropped.
        selectAll.selectAllCheckbox.performClick()
        Screens.waitFor { Screens.texts(search).contains("Select ales to find") }
        // Winter Warmer is only in a cellar.
        (find(search.binding.alesRecyclerView, "Winter Warmer")!!.parent.parent as View).performClick()
        // Choosing an ale that is only in a cellar brings up a dialog and leaves the selection
        // empty.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(Screens.texts(search).contains("Select ales to find"))
    }

    @Test
    fun aDistanceOfMinusOneIsNoLimit() {
        // Fills the session and repository before the finder opens: every ale is selected and the
        // pubs with active ales are fetched.
        runBlocking {
            AppSession.selectedAles.clear()
            AppSession.selectedAles.addAll(AlesRepository.ales())
            AlesRepository.getPubsWithActiveAles()
        }
        // -1.0 is the distance value under test; with it both pubs are expected, including the one
        // about 160 miles away.
        AppSession.filterDistance = -1.0
        // Fetches a location from the mocked fused client so LocationHelper.lastLocation is set
        // before the finder is built.
        LocationHelper.getCurrentLocation {}
        Screens.waitFor { LocationHelper.lastLocation != null }
        // Opened directly in its ale-finder matching mode rather than through the filters.
        val finder = Robolectric.buildActivity(FinderActivity::class.java, FinderActivity.createIntent(RuntimeEnvironment.getApplication(), "BROWSE_PUBS", "ALE_FINDER_PUBS_MATCHING")).setup().get()
        Screens.waitFor { Screens.texts(finder).containsAll(listOf("The Red Lion", "The Crown")) }
    }

    @Test
    fun aPubWithNoAlesOnShowsTheNoAlesNotice() {
        // Pub 103 with the UNREFINED search type, opened directly by id and name.
        val intent = AlesInPubActivity.createIntent(RuntimeEnvironment.getApplication(), AleSearchType.UNREFINED, 103, "The Anchor")
        val ales = Robolectric.buildActivity(AlesInPubActivity::class.java, intent).setup().get()
        Screens.waitFor { Screens.texts(ales).containsAll(listOf("No ales on", "This pub has no ales on at the moment.")) }
    }

    @Test
    fun withoutTheLocationPermissionTheAleFinderHandsOverToTheFinder() {
        // Replaces the grant made in setUp, for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val aleFinder = aleFinder()
        val finder = Screens.next(aleFinder, FinderActivity::class.java)
        // Without the permission, the ale finder finishes and hands off to the finder, which keeps
        // the ale finder's title.
        assertTrue(aleFinder.isFinishing)
        assertEquals("Ale finder", finder.toolbarTitle)
        // The map fragment must be resumed, not merely added.
        Screens.waitFor { finder.supportFragmentManager.fragments.any { it is BrowsePubsMapFragment && it.isResumed } }
    }
}
