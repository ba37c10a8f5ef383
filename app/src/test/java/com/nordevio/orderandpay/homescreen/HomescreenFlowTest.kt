package com.nordevio.orderandpay.homescreen

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import home.HomescreenAdapterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import stubserver.StubServer

/** The homescreen from the launcher (a later start) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomescreenFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
        PreferenceStore.putBoolean("firstRun", false)
        PreferenceStore.putBoolean("onboardingComplete", true)
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** The start runs GOTO_HOME, then GOTO_PUB_SELECTION over it: the pub selection is passed over. */
    private fun home() = Screens.launch().let { start ->
        Screens.next(start, com.nordevio.orderandpay.finder.FinderActivity::class.java)
        Screens.next(start, HomescreenActivity::class.java)
    }

    @Test
    fun showsTheServedModulesInOrderWithTheirDataAndLeavesOutTheFailingOne() {
        val home = home()
        val recycler = home.findViewById<RecyclerView>(R.id.homescreen_recycler)
        Screens.waitFor { recycler.adapter != null }
        val adapter = recycler.adapter as HomescreenAdapterImpl
        assertEquals(
            listOf("hero", "title", "banners", "image", "news", "upcomingEvents", "image", "charityPartners"),
            adapter.modules.map { it.type }
        )
        Screens.waitFor { Screens.texts(home).containsAll(listOf("Welcome", "Choose a pub to see its menu", "Good to see you")) }
        // The spring offers image has no data on the server: it drops out, the others stay.
        recycler.measure(1080, 20000)
        recycler.layout(0, 0, 1080, 20000)
        Screens.waitFor { !adapter.modules.single { it.id == 5 }.valid }
        assertTrue(adapter.modules.filter { it.id != 5 }.all { it.valid })
    }

    @Test
    fun aTakeoverShowsOnceAndNotAgain() {
        home()
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        assertTrue("welcome-takeover" in PreferenceStore.getStringSet("PREF_SEEN_PAGE_TAKEOVERS"))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        ShadowAlertDialog.reset()
        val again = Robolectric.buildActivity(HomescreenActivity::class.java).setup().get()
        Screens.waitFor { Screens.texts(again).contains("Welcome") }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
