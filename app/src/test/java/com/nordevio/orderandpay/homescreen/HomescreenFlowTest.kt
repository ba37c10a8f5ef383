/*
 * Tests the homescreen reached by a normal start, where home() passes the finder and returns the
 * HomescreenActivity. Each test checks one thing: the module list and which modules stay valid,
 * the featured View all list, the wait times item, a drawer row, order now, and a page takeover
 * shown only once. setUp and tearDown share the server, preference and AppSession handling used by
 * the favourites test.
 */
package com.nordevio.orderandpay.homescreen

import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import home.HomescreenAdapterImpl
import org.junit.After
import android.widget.TextView
import com.nordevio.orderandpay.homescreen.plp.HomescreenProductListActivity
import com.nordevio.orderandpay.venues.model.Venue
import json.Mapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import session.AppSession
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
    fun tearDown() {
        Screens.stop(server)
        AppSession.selectedPub = null
        AppSession.userFilteredMenu = null
        AppSession.initialUnfilteredMenu = null
    }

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
        // Types come in the order the server sends them, so "image" appears twice.
        assertEquals(
            listOf("hero", "title", "featuredProducts", "pubFavourites", "favourites", "banners", "image", "news", "upcomingEvents", "image", "charityPartners"),
            adapter.modules.map { it.type }
        )
        Screens.waitFor { Screens.texts(home).containsAll(listOf("Welcome", "Choose a pub to see its menu", "Good to see you")) }
        // The spring offers image has no data on the server, and without a pub no featured product or
        // favourite is on a menu: those drop out, the others stay.
        recycler.measure(1080, 20000)
        recycler.layout(0, 0, 1080, 20000)
        // Only the modules with ids 3, 5, 10 and 11 are waited on to become invalid. Every other
        // module is then asserted valid once.
        Screens.waitFor { adapter.modules.filter { it.id in listOf(3, 5, 10, 11) }.none { it.valid } }
        assertTrue(adapter.modules.filter { it.id !in listOf(3, 5, 10, 11) }.all { it.valid })
    }

    @Test
    fun featuredViewAllListsTheServedProductsOnTheSelectedPubsMenu() {
        AppSession.selectedPub = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
            .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
        val home = home()
        val recycler = home.findViewById<RecyclerView>(R.id.homescreen_recycler)
        // The menu loads after the first bind, which then runs again.
        Screens.waitFor {
            recycler.measure(1080, 20000)
            recycler.layout(0, 0, 1080, 20000)
            home.findViewById<TextView>(R.id.module_header_view_all)?.text == "View all"
        }
        home.findViewById<TextView>(R.id.module_header_view_all).performClick()

        val list = Screens.next(home, HomescreenProductListActivity::class.java)
        val texts = Screens.texts(list)
        // The server features 101, 102 and 103; The Red Lion's menu has no 103.
        assertTrue(texts.containsAll(listOf("Featured", "The Red Lion", "Classic burger", "£9.50", "Fish and chips", "£11.25")))
        assertFalse("Sunday roast" in texts)
        val products = list.findViewById<RecyclerView>(R.id.homescreen_product_list_recycler_view)
        // Two rows, products 101 and 102; 103 is featured but off this pub's menu.
        assertEquals(2, products.adapter!!.itemCount)
    }

    @Test
    fun theWaitTimesItemOpensThePubsServedWaitTimes() {
        AppSession.selectedPub = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
            .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
        val home = home()
        // The wait times menu item uses a TextView as its action view, and clicking that view
        // opens the screen.
        val item = home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.homescreen_toolbar).menu.findItem(R.id.action_wait_times)
        val text = item.actionView as TextView
        assertEquals("Wait times", text.text)
        text.performClick()

        val times = Screens.next(home, com.nordevio.orderandpay.waittimes.WaitTimesActivity::class.java)
        // The server works them out from the pub's id, 101.
        Screens.waitFor { Screens.texts(times).containsAll(listOf("Food: about 15 minutes", "Drinks: about 4 minutes")) }
    }

    @Test
    fun aDrawerRowRunsItsAction() {
        val home = home()
        home.drawerLayout.openDrawer(android.view.Gravity.START, false)
        // The drawer rows are the direct children of drawerContent, each a TextView; index 2 is
        // "Find a pub".
        val rows = (0 until home.drawerContent.childCount).map { home.drawerContent.getChildAt(it) as TextView }
        assertEquals(listOf("Home", "Order", "Find a pub", "Ale finder", "Pubs visited", "Favourites", "News", "Inbox", "More", "Bag"), rows.map { it.text.toString() })
        rows[2].performClick()
        // The action runs once the drawer has slid shut; drawing moves the slide on.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888))
        Screens.waitFor { Screens.texts(home); home.window.decorView.draw(canvas); !home.drawerLayout.isDrawerOpen(android.view.Gravity.START) }
        // The finder is only started once the drawer has shut, so this check comes after the wait.
        Screens.next(home, com.nordevio.orderandpay.finder.FinderActivity::class.java)
    }

    @Test
    fun orderNowWithAPubSelectedOpensTheOrderLanding() {
        AppSession.selectedPub = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
            .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
        val home = home()
        // With a pub selected, order now leads to the order landing screen.
        home.findViewById<TextView>(R.id.order_now_button).performClick()
        Screens.next(home, com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity::class.java)
    }

    @Test
    fun aTakeoverShowsOnceAndNotAgain() {
        home()
        // The takeover is an AlertDialog titled "Welcome". Showing it records "welcome-takeover"
        // in the PREF_SEEN_PAGE_TAKEOVERS string set.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        assertTrue("welcome-takeover" in PreferenceStore.getStringSet("PREF_SEEN_PAGE_TAKEOVERS"))
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // Clears Robolectric's record of dialogs, so the null check below can only see a dialog
        // the second activity shows.
        ShadowAlertDialog.reset()
        val again = Robolectric.buildActivity(HomescreenActivity::class.java).setup().get()
        // "Welcome" is also homescreen text. Waiting for it shows the second screen has loaded
        // before checking that no takeover appeared, because its id is already in the set.
        Screens.waitFor { Screens.texts(again).contains("Welcome") }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
