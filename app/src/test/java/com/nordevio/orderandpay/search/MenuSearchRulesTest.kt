/*
 * Runs the menu search presenter on the menu the stub server returns for venue 102, read with the
 * app's JSON mapper. One drink is replaced by a copy that carries a keyword, so both kinds of
 * match are checked: by name, trimmed and in any case, and by keyword. Results come as a menu
 * header followed by its matching products, and the search terms setting is then applied to show a
 * refined name match.
 */
package com.nordevio.orderandpay.search

import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import com.nordevio.orderandpay.search.viewmodels.SearchResultHeaderViewModel
import json.Mapper
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import xd.MenuSearchPresenter
import java.net.URL

/** The menu search's match: name (any case, trimmed), name as the search terms setting refines it, keywords; under each menu. */
@RunWith(RobolectricTestRunner::class)
class MenuSearchRulesTest {
    /**
     * Port 0 lets the stub server take a free port; it starts when the test class is constructed
     * and stops after each test.
     */
    private val server = StubServer.start(0)

    @After
    fun tearDown() = server.stop()

    @Test
    fun productsMatchByNameRefinedNameOrKeywordUnderTheirMenu() {
        val menu = Mapper.get().readValue(URL(server.url() + "/orderapp/venues/102/menu"), TopLevelMenu::class.java)
        val drinks = menu.menus.first { it.name == "Drinks" }.subMenu[0].productGroups[0].products
        // The list is changed in place, so the menu the presenter sees carries the keyword.
        drinks[drinks.indexOfFirst { it.displayName == "Cola" }] = drinks.first { it.displayName == "Cola" }.copy(keywords = listOf("Fizzy"))
        fun results(term: String) = MenuSearchPresenter.results(menu, term).map { (it as? SearchResultHeaderViewModel)?.text ?: (it as Product).displayName }

        assertEquals(listOf("Food", "Classic burger", "Veggie burger"), results(" BURGER "))
        assertEquals(listOf("Drinks", "Cola"), results("fizz"))
        // Before any refinement, the term with an ampersand matches nothing.
        assertEquals(emptyList<String>(), results("fish & chips"))
        assertEquals(emptyList<String>(), results(" "))

        // The setting pairs "and" with "&", so a term with either form matches the product named
        // with "and"; the second check shows that a partial term matches too.
        SettingsCache.update("""{"SearchTermRefinement": "{\"and\": \"&\"}"}""".toByteArray())
        assertEquals(listOf("Food", "Fish and chips"), results("fish & chips"))
        assertEquals(listOf("Food", "Fish and chips"), results("fish and"))
    }
}
