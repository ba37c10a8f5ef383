/*
 * Drives table selection with Robolectric against a stub server that setUp starts and tearDown
 * stops for each test. tablesOf resets the session flag, marks onboarding done, opens a pub's menu
 * and then follows the started activities to the sales-area screen and on to the table list. Tests
 * tap rows by their visible text and read the choice back from AppSession. Other tests reach the
 * manual table dialog from a product tap, recreate the menu while the table dialog is showing, and
 * call the presenter's filter directly on a small worked list.
 */
package com.nordevio.orderandpay.order.tables

import android.widget.EditText
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.salesareas.SalesAreaActivity
import com.nordevio.orderandpay.order.tables.model.Table
import la.SettingsCache
import md.TableSelectionPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer
import org.robolectric.shadows.ShadowToast

/** From the launcher: the menu of a pub with two areas asks for the area, then the table (the stub server's). */
@RunWith(RobolectricTestRunner::class)
class TableSelectionFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** The Crown chosen in the pub selection; its menu opens the area choice, where [area] is chosen. */
    private fun tablesOf(area: String): TableSelectionActivity {
        // Set false here, while the dialog tests set it true; which route a product or menu takes
        // depends on this flag, so it must be reset before each walk.
        AppSession.hasViewedTableSelection = false
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Crown")
        // Each Screens.next call gets the screen that started the next one and the class expected,
        // so the chain menu, areas, tables follows the real navigation order.
        val areas = Screens.next(menu, SalesAreaActivity::class.java, skipOthers = true)
        Screens.click(areas, area)
        return Screens.next(areas, TableSelectionActivity::class.java, skipOthers = true)
    }

    @Test
    fun pickingASalesAreaAndATableKeepsThem() {
        val tables = tablesOf("Garden")
        Screens.click(tables, "Table 103")
        Screens.click(tables, "Confirm table")
        // Both values are read from AppSession after the confirm tap, so the choice must outlive
        // the table screen rather than stay in the activity.
        assertEquals("Garden", AppSession.selectedSalesArea?.name)
        assertEquals(103, AppSession.selectedTable?.tableNumber)
    }

    @Test
    fun aTypedTableNumberThatDoesNotExistIsRefused() {
        val tables = tablesOf("Bar")
        // Waiting for a known row first makes sure the tables have loaded; checking 99 before that
        // could pass only because the list was still empty.
        Screens.waitFor { "Table 15" in Screens.texts(tables) }
        tables.findViewById<EditText>(R.id.c).setText("99")
        // 99 is not among this area's tables, so the message must show and the binding view
        // checked next must be disabled.
        Screens.waitFor { "There is no table with that number here." in Screens.texts(tables) }
        assertEquals(false, tables.binding.b.isEnabled)
    }

    @Test
    fun aProductAddedWithoutATableAsksForItsNumberAndRefusesOneTheAreaHasNot() {
        // The settings JSON turns on manual table selection, under which a product tap is expected
        // to open the typed-number dialog used below.
        SettingsCache.update("""{"TableManualSelectionEnabled": true}""".toByteArray())
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        // Points the settings fetch at a stub server path, so the launch reads settings from the
        // stub server.
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        Screens.waitFor { start.isFinishing }
        val finder = Screens.next(start, FinderActivity::class.java, skipOthers = true)
        Screens.click(finder, "The Red Lion")
        val menu = Screens.next(finder, MenuActivity::class.java, skipOthers = true)
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        // Runs one whole round: tap the product, wait for the dialog's view, type, confirm, then
        // wait until the fragment is gone so the next assertion sees the outcome.
        fun typeAndConfirm(number: String) {
            Screens.click(menu, "Veggie burger")
            // The fragment is added asynchronously, and its binding is used right after, so the
            // wait is for its view and not just for the fragment.
            Screens.waitFor { menu.supportFragmentManager.findFragmentByTag("TableManualSelectionDialogFragment")?.view != null }
            val dialog = menu.supportFragmentManager.findFragmentByTag("TableManualSelectionDialogFragment") as TableManualSelectionDialogFragment
            dialog.binding.b.setText(number)
            dialog.binding.e.b.performClick()
            Screens.waitFor { menu.supportFragmentManager.findFragmentByTag("TableManualSelectionDialogFragment") == null }
        }
        // 99 is refused with a toast and leaves no table selected; 7 is then accepted by a fresh
        // dialog, so one refusal does not block a later try.
        typeAndConfirm("99")
        assertEquals("There is no table with that number here.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, AppSession.selectedTable)
        typeAndConfirm("7")
        assertEquals(7, AppSession.selectedTable?.tableNumber)
    }

    @Test
    fun theTablesDialogRestoredWhenTheScreenTurnsDoesNotFail() {
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Red Lion")
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        Screens.click(menu, "Veggie burger")
        Screens.waitFor { menu.supportFragmentManager.findFragmentByTag("TableSelectionDialogFragment") != null }
        // Turned: the restored dialog, which has neither tables nor listener, closes.
        menu.recreate()
        // Waiting on isDestroyed lets the recreation finish before the session is checked.
        Screens.waitFor { menu.isDestroyed }
        assertEquals(null, AppSession.selectedTable)
    }

    @Test
    fun theTableSearchFindsTheTablesWhoseNumberStartsWithTheTerm() {
        // Tables 1, 12, 21 and 103: a prefix match on "1" keeps 1, 12 and 103 but drops 21, whose
        // 1 is not at the start.
        val tables = listOf(1, 12, 21, 103).map { Table("Table $it", it, 1) }
        assertEquals(listOf(1, 12, 103), TableSelectionPresenter.filterTables(tables, "1").map { it.tableNumber })
        // A blank term returns the list unchanged, so a typed space shows every table.
        assertEquals(tables, TableSelectionPresenter.filterTables(tables, " "))
    }
}
