/*
 * Starts OrderPreferencesActivity by intent for the product found as 101 in the loaded menu, after
 * the launcher flow has chosen The Red Lion through the stub server. One test picks a portion and
 * a quantity and reads the result intent the screen finishes with. The other test toggles the
 * toolbar's favourites item and checks both the favourites table and the favourites screen. setUp
 * clears the stored and in-memory baskets and the favourites table. tearDown clears the session's
 * pub, table and menus, which all outlive a single test.
 */
package com.nordevio.orderandpay.order.newpreferences

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.favourites.FavouritesActivity
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stubserver.StubServer
import util.BasketDatabase
import utils.getMenuProduct

/**
 * The new preferences screen, which nothing in the app opens: started here for the Classic burger of The
 * Red Lion's menu, its options as cells, the choice handed back, and its favourites item.
 */
@RunWith(RobolectricTestRunner::class)
class OrderPreferencesActivityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
        PreferenceStore.putBoolean("onboardingComplete", true)
        AppSession.hasViewedTableSelection = true
        BasketDatabase.deleteCurrentBasket(101)
        ProductRules.currentBasket = Basket()
        // Raw SQL run straight on the writable database, so no favourite from an earlier test is
        // left.
        WSDatabase.access.openHelper.writableDatabase.execSQL("DELETE FROM favourites")
    }

    @After
    fun tearDown() {
        Screens.stop(server)
        AppSession.selectedPub = null
        AppSession.selectedTable = null
        AppSession.userFilteredMenu = null
        AppSession.initialUnfilteredMenu = null
    }

    /** The Red Lion chosen and its menu loaded (the app without the homescreen), then the screen for the Classic burger. */
    private fun preferences(): OrderPreferencesActivity {
        val menu = Screens.menuOf(server, "The Red Lion")
        // The product can only be found once the menu has loaded into the session.
        Screens.waitFor { getMenuProduct(101) != null }
        val intent = OrderPreferencesActivity.createIntent(menu, getMenuProduct(101)!!)
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(OrderPreferencesActivity::class.java, intent).setup().get()
    }

    @Test
    fun theOptionsShowAsCellsAndAddingHandsTheChoiceAndQuantityBack() {
        val screen = preferences()
        Screens.waitFor { Screens.texts(screen).containsAll(listOf("Classic burger", "Single", "£9.50", "Double", "£15.20", "Add to bag")) }
        // No portion chosen yet: the button leads to the portions instead.
        Screens.click(screen, "Add to bag")
        assertFalse(screen.isFinishing)

        Screens.click(screen, "Double")
        // One tap on plus from the starting quantity of 1 makes 2.
        screen.findViewById<View>(R.id.partial_basket_quantity_plus).performClick()
        Screens.click(screen, "Add to bag")

        assertTrue(screen.isFinishing)
        // The choice comes back with RESULT_OK: the portion as a parcelable under
        // RESULT_EXTRA_CHOICES and the count under RESULT_EXTRA_QUANTITY. The 0 is only the
        // default used when the extra is missing.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        val choices = result.getParcelableExtra<OrderPreferencesChoices>("RESULT_EXTRA_CHOICES")
        assertEquals("Double" to 2, choices?.portion?.name to result.getIntExtra("RESULT_EXTRA_QUANTITY", 0))
    }

    @Test
    fun markingTheProductShowsItOnTheFavouritesScreenAndUnmarkingRemovesIt() {
        val screen = preferences()
        val item = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_favourites)
        // The click goes to the item's action view, so the wait is for the item to be visible and
        // for that view to have a listener.
        Screens.waitFor { item.isVisible && item.actionView?.hasOnClickListeners() == true }
        // Reads the table through the DAO, blocking, on each poll of the wait.
        val favourites = { runBlocking { WSDatabase.access.favouritesDao().getFavourites() }.map { it.productId } }

        item.actionView!!.performClick()
        // Favourites are stored by product id.
        Screens.waitFor { favourites() == listOf(101L) }
        // The favourites screen lists the product with the pub's name and its price.
        screen.performAction("GOTO_FAVOURITES")
        val list = Screens.next(screen, FavouritesActivity::class.java)
        Screens.waitFor { Screens.texts(list).containsAll(listOf("The Red Lion", "Classic burger", "£9.50")) }

        item.actionView!!.performClick()
        Screens.waitFor { favourites().isEmpty() }
        screen.performAction("GOTO_FAVOURITES")
        // A new favourites screen each time, so the second one reflects the removal.
        val empty = Screens.next(screen, FavouritesActivity::class.java)
        Screens.waitFor { "No favourites at this pub yet" in Screens.texts(empty) }
    }
}
