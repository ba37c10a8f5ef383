/*
 * Tests menu filtering two ways. The first test goes through the screens: it opens the filter
 * screen from the menu's toolbar, applies Vegetarian, and checks the Mains list. The second feeds
 * the stub server's menu for venue 101 into FilterManager.applyFilters with hand-built
 * SavedFilters. tearDown removes the vegetarian filter the first test stores.
 */
package com.nordevio.orderandpay.filter

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.database.model.SavedFilterType
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import filters.FilterManager
import json.Mapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer
import java.net.URL

/** The menu filters: chosen on the filter screen, they narrow the pub's menu. */
@RunWith(RobolectricTestRunner::class)
class FilterFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() {
        // The filters table outlives the test: the filter set goes before the next test reads it.
        FilterManager.removeFilter("vegetarian")
        Screens.stop(server)
    }

    @Test
    fun aFilterNarrowsTheMenu() {
        // Table selection is marked as seen and onboarding as complete before the menu is opened.
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, "The Red Lion")
        Screens.waitFor { "Food" in Screens.texts(menu) }
        shadowOf(menu).clickMenuItem(R.id.action_filter)
        val filters = Screens.next(menu, FilterActivity::class.java, skipOthers = true)
        Screens.click(filters, "Vegetarian")
        Screens.click(filters, "Apply")
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        // Both checks sit in one wait, so it passes only once the list is filtered: Veggie burger
        // present and Classic burger gone.
        Screens.waitFor { Screens.texts(menu).let { "Veggie burger" in it && "Classic burger" !in it } }
    }

    @Test
    fun aSwitchFilterKeepsTheProductsWithItsValueAndALimitThoseAtMostIt() {
        val menu = Mapper.get().readValue(URL(server.url() + "/orderapp/venues/101/menu"), TopLevelMenu::class.java)
        // Flattens the filtered menu through menus, subMenu, productGroups and products, keeping
        // menu order. The assertions therefore check both which products stay and their order.
        fun names(filters: List<SavedFilter>) =
            FilterManager.applyFilters(menu, filters).menus.flatMap { it.subMenu }.flatMap { it.productGroups }.flatMap { it.products }.map { it.displayName }
        val vegetarian = SavedFilter("vegetarian", "Vegetarian", SavedFilterType.Bool, "true")
        // A Bool filter keeps the products matching its value, so "false" returns the four that
        // are not vegetarian.
        val notVegetarian = vegetarian.copy(value = "false")
        val atMost800 = SavedFilter("calories", "Calories", SavedFilterType.Int, "800")
        assertEquals(listOf("Veggie burger", "Cola"), names(listOf(vegetarian)))
        assertEquals(listOf("Classic burger", "Fish and chips", "Pint of lager", "Lemonade"), names(listOf(notVegetarian)))
        // An Int filter is a ceiling: products with at most 800 calories stay.
        assertEquals(listOf("Veggie burger", "Pint of lager", "Cola", "Lemonade"), names(listOf(atMost800)))
        // Filters combine: only products in both lists above remain, Veggie burger and Cola.
        assertEquals(listOf("Veggie burger", "Cola"), names(listOf(vegetarian, atMost800)))
        // With no filters nothing is dropped: the two vegetarian plus four other products make
        // six.
        assertEquals(6, names(emptyList()).size)
    }
}
