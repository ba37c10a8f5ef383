package com.nordevio.orderandpay.order.menu

import com.nordevio.orderandpay.base.Screens
import org.junit.After
import fb.MenuStockLevelsUpdated
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import com.fasterxml.jackson.databind.node.ObjectNode
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import json.Mapper
import session.AppSession
import java.net.URL
import org.junit.Assert.assertEquals
import wc.MenuStockRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PreferenceStore
import stubserver.StubServer

/** From the launcher: a pub chosen in the pub selection opens its menu, served by the stub server for that pub. */
@RunWith(RobolectricTestRunner::class)
class MenuFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** Starts the app without the homescreen and chooses [pub] in the pub selection; the menu it opens. */
    private fun openMenuOf(pub: String): MenuActivity {
        PreferenceStore.putBoolean("onboardingComplete", true)
        return Screens.menuOf(server, pub)
    }

    @Test
    fun choosingAPubShowsItsMenuAndASubMenuItsProductsWithPrices() {
        val menu = openMenuOf("The Crown")
        Screens.waitFor { Screens.texts(menu).containsAll(listOf("Food", "Drinks")) }
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        Screens.waitFor { Screens.texts(menu).containsAll(listOf("Pub classics", "Classic burger", "£9.50", "Sunday roast", "£12.00")) }
        // Back goes up a level at a time: the menu's sub-menus, then the menus.
        menu.onBackPressed()
        Screens.waitFor { Screens.texts(menu).let { "Mains" in it && "Classic burger" !in it } }
        menu.onBackPressed()
        Screens.waitFor { Screens.texts(menu).containsAll(listOf("Food", "Drinks")) }
        assertFalse(menu.isFinishing)
    }

    @Test
    fun aProductOutOfStockAtThePubShowsAsSuchAfterTheStockRefresh() {
        val menu = openMenuOf("The Crown")
        Screens.click(menu, "Food")
        Screens.click(menu, "Mains")
        Screens.waitFor { "£11.25" in Screens.texts(menu) }
        // What the stock service does on each run: the stock check, then the event.
        runBlocking { MenuStockRepository.checkMenuStockLevels() }
        EventBus.getDefault().post(MenuStockLevelsUpdated())
        Screens.waitFor { "£11.25 Out of stock" in Screens.texts(menu) }
        assertTrue("£9.50" in Screens.texts(menu))
        // Another pub chosen starts with none out of stock, before its own stock check.
        val other = openMenuOf("The Red Lion")
        Screens.click(other, "Food")
        Screens.click(other, "Mains")
        Screens.waitFor { Screens.texts(other).any { it.startsWith("£11.25") } }
        assertFalse("£11.25 Out of stock" in Screens.texts(other))
    }

    @Test
    fun backFromASubMenusNestedSubMenuShowsThatSubMenusThenTheMenusSubMenus() {
        val menu = openMenuOf("The Crown")
        Screens.waitFor { Screens.texts(menu).containsAll(listOf("Food", "Drinks")) }
        // Food's one sub-menu, Mains, sits within a sub-menu "Kitchen".
        AppSession.userFilteredMenu!!.menus.first { it.name == "Food" }.subMenu.let { it[0] = it[0].copy(headerText = "Kitchen", productGroups = mutableListOf(), nestedSubMenu = mutableListOf(it[0])) }
        Screens.click(menu, "Food")
        Screens.click(menu, "Kitchen")
        Screens.click(menu, "Mains")
        Screens.waitFor { "Classic burger" in Screens.texts(menu) }
        menu.onBackPressed()
        Screens.waitFor { Screens.texts(menu).let { "Mains" in it && "Classic burger" !in it } }
        menu.onBackPressed()
        Screens.waitFor { Screens.texts(menu).let { "Kitchen" in it && "Mains" !in it } }
        assertFalse("Drinks" in Screens.texts(menu))
    }

    @Test
    fun aMenuWhoseProductHasAnExtraFieldSetToNullStillLoads() {
        val tree = Mapper.get().readTree(URL(server.url() + "/orderapp/venues/101/menu"))
        (tree.findValue("products").get(0) as ObjectNode).putNull("servingNote")
        val menu = Mapper.get().treeToValue(tree, TopLevelMenu::class.java)
        assertEquals("Classic burger", menu.menus.first { it.name == "Food" }.subMenu[0].productGroups[0].products[0].displayName)
    }
}
