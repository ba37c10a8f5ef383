/*
 * Taps an age-restricted drink three times on The Red Lion's menu, with the session's age flag
 * cleared first. The first time, the dialog's negative button leaves the basket as it was. The
 * second time, its positive button adds one line and sets AppSession.hasVerifiedAge. The third tap
 * opens a fragment with no dialog. The stub server is started before the test and stopped after
 * it.
 */
package com.nordevio.orderandpay.order.menu

import android.content.DialogInterface
import com.nordevio.orderandpay.base.Screens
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
import com.nordevio.orderandpay.order.tables.model.Table
import stubserver.StubServer

/** An age-restricted product on the menu asks for the user's age until they confirm it once; declining adds nothing. */
@RunWith(RobolectricTestRunner::class)
class AgeCheckFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    @Test
    fun anAgeRestrictedProductAsksOnceAndDecliningStopsTheAdd() {
        AppSession.hasViewedTableSelection = true
        // Cleared because the flag stays on the session between tests; if it were left true, no
        // dialog would show.
        AppSession.hasVerifiedAge = false
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Red Lion")
        Screens.waitFor { Screens.texts(menu).contains("Drinks") }
        AppSession.selectedTable = Table("Table 1", 1, 1)
        Screens.click(menu, "Drinks")
        Screens.click(menu, "Soft drinks")
        // Null once the latest dialog has been dismissed, so it tells whether an age check is on
        // screen right now.
        fun ageCheck() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        // Compared by count, because the basket isn't emptied before this test.
        val itemsBefore = ProductRules.currentBasket.size

        Screens.click(menu, "Pint of lager")
        Screens.waitFor { ageCheck() != null }
        ageCheck()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Screens.waitFor { ageCheck() == null }
        assertEquals(itemsBefore, ProductRules.currentBasket.size)

        Screens.click(menu, "Pint of lager")
        Screens.waitFor { ageCheck() != null }
        ageCheck()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.waitFor { ProductRules.currentBasket.size == itemsBefore + 1 }
        assertTrue(AppSession.hasVerifiedAge)

        // Confirmed once: the next tap goes to the product's options, with no age check.
        Screens.click(menu, "Pint of lager")
        // A fragment attached to the menu stands for the product's options opening.
        Screens.waitFor { menu.supportFragmentManager.fragments.isNotEmpty() }
        // The latest dialog is the one already dismissed, so null means no new age check showed.
        assertEquals(null, ageCheck())
    }
}
