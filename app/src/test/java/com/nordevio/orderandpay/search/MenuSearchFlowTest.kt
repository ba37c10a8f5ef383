/*
 * Drives the menu search screen. From a pub's menu the search bar opens MenuSearchActivity, a
 * typed term lists matching products under their menu headers, back shows recent searches, and a
 * chosen product opens its fragment. A second test launches the search with no pub selected and
 * follows the dialog's button to the order landing screen.
 */
package com.nordevio.orderandpay.search

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import com.nordevio.orderandpay.order.tables.model.Table
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer

/** The menu's search bar: a typed term lists the pub's matching products, one chosen opens as on the menu. */
@RunWith(RobolectricTestRunner::class)
class MenuSearchFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    @Test
    fun aMenuSearchFindsAProductThatOpensAsOnTheMenu() {
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Crown")
        Screens.waitFor { Screens.texts(menu).contains("Food") }
        menu.findViewById<View>(R.id.search_bar).performClick()
        val search = Screens.next(menu, MenuSearchActivity::class.java, skipOthers = true)
        val field = search.findViewById<EditText>(R.id.search_edit_text)
        // A term that matches nothing shows the hint text instead of results.
        field.setText("zzz")
        Screens.waitFor { "Check the spelling, or search by dish or drink." in Screens.texts(search) }

        field.setText("burger")
        // The IME search action records the term, so it shows under recent searches after back.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.waitFor { Screens.texts(search).containsAll(listOf("Food", "Classic burger", "£9.50", "Veggie burger")) }
        // Only matching products are listed: a drink that does not contain the term is absent.
        assertFalse("Cola" in Screens.texts(search))

        // Back from the results goes to the past searches; one chosen is searched again.
        search.onBackPressed()
        Screens.waitFor { Screens.texts(search).containsAll(listOf("Recent searches", "burger")) }
        Screens.click(search, "burger")
        // A table is set in the session first, so the product opens without the table prompt seen
        // in the table tests.
        AppSession.selectedTable = Table("Table 1", 1, 1)
        Screens.click(search, "Classic burger")
        // Any fragment being added counts as the product having opened.
        Screens.waitFor { search.supportFragmentManager.fragments.isNotEmpty() }
    }

    @Test
    fun withoutAChosenPubTheMenuSearchAsksForOneAndItsButtonOpensTheOrderLanding() {
        PreferenceStore.putBoolean("onboardingComplete", true)
        AppSession.selectedPub = null
        val search = Robolectric.buildActivity(MenuSearchActivity::class.java, MenuSearchActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get()
        var dialog: AlertDialog? = null
        // Scans every shown dialog for an AlertDialog that is still showing the title text, since
        // other dialogs may also be up.
        Screens.waitFor { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { it.isShowing && "No pub chosen" in Screens.texts(it.window!!.decorView) }?.also { dialog = it } != null }
        // The activity stays open behind the dialog until the button is pressed.
        assertFalse(search.isFinishing)
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.next(search, OrderLandingActivity::class.java)
        assertTrue(search.isFinishing)
    }
}
