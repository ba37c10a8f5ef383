/*
 * Opens The Red Lion's Food and Mains through the stub server and checks the dietary information
 * dialog: the HTML its WebView loads lists the allergens and energy, and its tabs name the
 * portions. The error path calls MenuActivity.showDietaryFragment directly with an id the stub
 * serves no dietary information for, then waits for the toast. webViews collects every WebView in
 * a view tree depth-first.
 */
package com.nordevio.orderandpay.order.dietaryinfo

import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.order.menu.MenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer

/** A product's dietary information from the menu: a page per portion with its allergens, or the error when there is none. */
@RunWith(RobolectricTestRunner::class)
class DietaryInformationFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun mainsOfTheRedLion(): MenuActivity {
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Red Lion")
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        return menu
    }

    @Test
    fun aProductsDietaryInformationShowsItsAllergensPerPortion() {
        val menu = mainsOfTheRedLion()
        Screens.click(menu, "Allergens and nutrition")
        var html = ""
        Screens.waitFor {
            val dialog = menu.supportFragmentManager.findFragmentByTag("DietaryInformationDialogFragment")?.view
            // Robolectric records the last loadDataWithBaseURL call of each WebView, and the first
            // one that has data is taken. The result stays empty until the dialog and its page
            // exist, so the wait retries until then.
            html = dialog?.let { webViews(it) }.orEmpty().firstNotNullOfOrNull { shadowOf(it).lastLoadDataWithBaseURL?.data }.orEmpty()
            html.isNotEmpty()
        }
        assertTrue(html.contains("<li>Sesame</li>") && html.contains("850 kcal"))
        val tabs = (menu.supportFragmentManager.findFragmentByTag("DietaryInformationDialogFragment") as DietaryInformationDialogFragment)
            .requireView().findViewById<TabLayout>(R.id.tabs_include)
        // The tabs follow the portions in order: Single comes before Double.
        assertEquals(listOf("Single", "Double"), (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text.toString() })
    }

    @Test
    fun aProductWithoutDietaryInformationShowsTheError() {
        val menu = mainsOfTheRedLion()
        menu.showDietaryFragment("102")
        Screens.waitFor { ShadowToast.getTextOfLatestToast() == "We couldn't load the dietary information." }
    }
}
