/*
 * Drives the app from launch to the favourites screen against the stub server, with favourites
 * seeded straight into the database. The test picks a pub for AppSession, then walks start,
 * finder, homescreen and favourites, and removes a row by calling the list's swipe callback. setUp
 * starts the server and marks first run and onboarding as done in PreferenceStore. tearDown stops
 * the server and clears the selected pub and both menus held on AppSession.
 */
package com.nordevio.orderandpay.favourites

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.venues.model.Venue
import json.Mapper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer

/** The favourites screen from the homescreen's toolbar: the saved favourites on the pub's menu, a swipe removing one. */
@RunWith(RobolectricTestRunner::class)
class FavouritesFlowTest {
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

    /**
     * Writes through the SQLite helper under WSDatabase.access, not the DAO. The bound values fill
     * productId, title and timestamp in that order, and the other columns get empty strings.
     */
    private fun saveFavourite(productId: Long, title: String, timestamp: Long) =
        WSDatabase.access.openHelper.writableDatabase.execSQL(
            "INSERT INTO favourites (productId, variantId, freeText, title, description, calories, timestamp) VALUES (?, '', '', ?, '', '', ?)",
            arrayOf<Any>(productId, title, timestamp)
        )

    @Test
    fun aFavouriteShowsWithTheMenusPriceAndGoesAfterASwipe() {
        // Empties the table first so the screen and the closing DAO check see only the two rows
        // saved here.
        WSDatabase.access.openHelper.writableDatabase.execSQL("DELETE FROM favourites")
        saveFavourite(201, "Cola", 1_000)
        // Sunday roast is sold at The Crown alone: not on The Red Lion's menu, so not listed there.
        saveFavourite(103, "Sunday roast", 2_000)
        // The first venue in the stub's venues file becomes the selected pub, The Red Lion, whose
        // name the screen is expected to show.
        AppSession.selectedPub = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
            .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
        val start = Screens.launch()
        Screens.next(start, FinderActivity::class.java)
        val home = Screens.next(start, HomescreenActivity::class.java)
        val item = home.findViewById<Toolbar>(R.id.homescreen_toolbar).menu.findItem(R.id.action_favourites)
        // The favourites item's action view only gains a click listener some time after the
        // homescreen is up. The test polls for it before clicking, and the `!!` below rests on
        // that wait.
        Screens.waitFor { item.actionView?.hasOnClickListeners() == true }
        item.actionView!!.performClick()

        val favourites = Screens.next(home, FavouritesActivity::class.java)
        // The stored row has no price column, so "£2.00" must come from the pub's menu.
        Screens.waitFor { Screens.texts(favourites).containsAll(listOf("The Red Lion", "Cola", "£2.00")) }
        assertFalse("Sunday roast" in Screens.texts(favourites))

        val list = favourites.findViewById<RecyclerView>(R.id.favourites_recycler_view)
        // ItemTouchHelper keeps its callback in the private field mCallback. The helper sits as
        // the list's first item decoration, so reflection reaches the callback and onSwiped is
        // called directly rather than faking a drag.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        Screens.waitFor { "No favourites at this pub yet" in Screens.texts(favourites) }
        // The DAO call suspends, hence runBlocking. Only product 103 should be left, which shows
        // the swipe deleted Cola's row and not just its view.
        Screens.waitFor { runBlocking { WSDatabase.access.favouritesDao().getFavourites() }.map { it.productId } == listOf(103L) }
    }
}
