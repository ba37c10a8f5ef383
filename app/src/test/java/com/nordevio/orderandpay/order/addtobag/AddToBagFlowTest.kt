/*
 * Runs the add-to-bag paths in Robolectric against the stub server: a plain featured product from
 * the homescreen, a product with portions that goes through its options into the bag screen, a
 * line customised from the sheet, and the quantity limit on the sheet's plus button. setUp empties
 * The Red Lion's stored bag, the in-memory basket and the out-of-stock set, so each test starts
 * from nothing. tearDown clears the session's pub, table and menus, because they sit on shared
 * session objects that outlive a single test. The sheet and menu helpers wait for fragments and
 * open a pub's sub-menu.
 */
package com.nordevio.orderandpay.order.addtobag

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.basket.BasketActivity
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.orderpreferences.base.OrderPreferencesFragment
import com.nordevio.orderandpay.venues.model.Venue
import json.Mapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stock.StockChecker
import stubserver.StubServer
import util.BasketDatabase

/** A product tapped goes into the selected pub's bag, through its options when it has some, and the add-to-bag sheet shows it. */
@RunWith(RobolectricTestRunner::class)
class AddToBagFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
        PreferenceStore.putBoolean("onboardingComplete", true)
        AppSession.hasViewedTableSelection = true
        // The Red Lion's bag starts empty, with its stock not yet checked.
        BasketDatabase.deleteCurrentBasket(101)
        // The in-memory basket is reset separately from the stored one.
        ProductRules.currentBasket = Basket()
        StockChecker.outOfStockProductIds = emptySet()
    }

    @After
    fun tearDown() {
        Screens.stop(server)
        AppSession.selectedPub = null
        AppSession.selectedTable = null
        AppSession.userFilteredMenu = null
        AppSession.initialUnfilteredMenu = null
    }

    /**
     * One table shared by every test, put on the session just before a product is tapped.
     */
    private val table = com.nordevio.orderandpay.order.tables.model.Table("Table 1", 1, 1)

    /** The add-to-bag sheet once it shows, and its texts. */
    private fun sheet(activity: FragmentActivity): AddToBagBottomSheet {
        // The wait is for the view and not just the fragment, because a DialogFragment found by
        // its tag has no view until it has been created.
        Screens.waitFor { (activity.supportFragmentManager.findFragmentByTag("AddToBagBottomSheet") as? DialogFragment)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("AddToBagBottomSheet") as AddToBagBottomSheet
    }

    @Test
    fun aPlainFeaturedProductTappedOnTheHomescreenGoesIntoThePubsBagAndTheSheetShowsIt() {
        PreferenceStore.putBoolean("firstRun", false)
        // The first venue in the stub server's venues file, read from the test resources, becomes
        // the selected pub before the launch.
        AppSession.selectedPub = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
            .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
        val start = Screens.launch()
        Screens.next(start, FinderActivity::class.java)
        val home = Screens.next(start, HomescreenActivity::class.java)
        val recycler = home.findViewById<RecyclerView>(R.id.homescreen_recycler)
        // The featured row shows each product's menu price: Fish and chips at The Red Lion, ordered at table 1.
        AppSession.selectedTable = table
        Screens.click(recycler, "£11.25")

        val sheet = sheet(home)
        // Exactly one line with a quantity of 1, so the tap added the product once.
        assertEquals(listOf("Fish and chips" to 1), ProductRules.currentBasket.map { it.product.displayName to it.quantity })
        assertTrue(Screens.texts(sheet.requireView()).containsAll(listOf("Added to your bag", "Fish and chips", "£11.25", "1", "Go to bag", "Keep ordering")))
        Screens.click(sheet.requireView(), "Keep ordering")
        // Keep ordering dismisses the sheet, so its tag disappears from the fragment manager.
        Screens.waitFor { home.supportFragmentManager.findFragmentByTag("AddToBagBottomSheet") == null }
    }

    /** Starts the app without the homescreen, chooses The Red Lion and opens [menuName]'s [subMenu]. */
    private fun menu(menuName: String, subMenu: String): MenuActivity {
        // Screens.menuOf covers the launch and the pub selection; the table is set after it and
        // before anything is tapped.
        val menu = Screens.menuOf(server, "The Red Lion")
        AppSession.selectedTable = table
        Screens.click(menu, menuName)
        Screens.click(menu, subMenu)
        return menu
    }

    @Test
    fun aProductWithOptionsGoesThroughItsPagesIntoTheBagWithItsChoice() {
        val menu = menu("Food", "Mains")
        Screens.click(menu, "Classic burger")

        // A product with options opens OrderPreferencesFragment rather than adding straight away.
        Screens.waitFor { (menu.supportFragmentManager.findFragmentByTag("OrderPreferencesFragment") as? DialogFragment)?.view != null }
        val options = menu.supportFragmentManager.findFragmentByTag("OrderPreferencesFragment") as OrderPreferencesFragment
        Screens.click(options.requireView(), "Double")
        Screens.click(options.requireView(), "Add to bag")

        val sheet = sheet(menu)
        // The basket line carries the portion chosen on the options fragment.
        assertEquals(listOf("Double"), ProductRules.currentBasket.map { it.preferences?.portion?.name })
        assertTrue(Screens.texts(sheet.requireView()).containsAll(listOf("Classic burger", "Double", "£15.20")))
        Screens.waitFor { menu.supportFragmentManager.findFragmentByTag("OrderPreferencesFragment") == null }
        // The bag's line and total, priced by the server, are the portion's price too.
        Screens.click(sheet.requireView(), "Go to bag")
        val bag = Screens.next(menu, BasketActivity::class.java, skipOthers = true)
        // Two matches: one Double at £15.20 is both the line's price and the bag's total.
        Screens.waitFor { Screens.texts(bag).count { it == "£15.20" } == 2 }
    }

    @Test
    fun customisingABasketLineChangesItsChoice() {
        val menu = menu("Food", "Mains")
        Screens.click(menu, "Classic burger")
        Screens.waitFor { (menu.supportFragmentManager.findFragmentByTag("OrderPreferencesFragment") as? DialogFragment)?.view != null }
        val options = menu.supportFragmentManager.findFragmentByTag("OrderPreferencesFragment") as OrderPreferencesFragment
        Screens.click(options.requireView(), "Single")
        Screens.click(options.requireView(), "Add to bag")
        // Customise on the sheet opens CustomiseFragment for the line that was just added.
        Screens.click(sheet(menu).requireView(), "Customise")

        Screens.waitFor { (menu.supportFragmentManager.findFragmentByTag("CustomiseFragment") as? DialogFragment)?.view != null }
        val customise = menu.supportFragmentManager.findFragmentByTag("CustomiseFragment") as CustomiseFragment
        Screens.click(customise.requireView(), "No onions")
        Screens.click(customise.requireView(), "Update")
        // single() fails if Update added a second line instead of changing the existing one.
        val line = ProductRules.currentBasket.single()
        // The portion stays Single, and the chosen option appears among the line's non-mandatory
        // till requests.
        assertEquals("Single" to listOf("No onions"), line.preferences?.portion?.name to line.preferences?.getNonMandatoryCommonTillRequests()?.map { it.displayName })
    }

    @Test
    fun raisingALinePastTheBagsLimitShowsTheLimitDialogAndKeepsTheQuantity() {
        val menu = menu("Drinks", "Soft drinks")
        Screens.click(menu, "Cola")
        val sheet = sheet(menu)
        val plus = sheet.requireView().findViewById<View>(R.id.partial_basket_quantity_plus)
        // The bag holds at most BasketMaxQuantity (10) items.
        repeat(9) { plus.performClick() }
        assertEquals(10, ProductRules.currentBasket.single().quantity)
        // Kept so that the wait below can tell a new dialog from an older one.
        val before = ShadowAlertDialog.getLatestAlertDialog()

        plus.performClick()
        // The identity check against before is needed because the latest dialog may be an earlier
        // one.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog().let { it !== before && it?.isShowing == true } }
        val limit = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(Screens.texts(limit.window!!.decorView).containsAll(listOf("Bag limit reached", "Your bag can hold at most 10 items.")))
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the dialog is dismissed the sheet still shows 10: the eleventh tap never reaches
        // the line.
        Screens.waitFor { "10" in Screens.texts(sheet.requireView()) }
        assertEquals(10, ProductRules.currentBasket.single().quantity)
    }
}
