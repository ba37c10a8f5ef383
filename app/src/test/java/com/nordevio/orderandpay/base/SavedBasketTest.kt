/*
 * Checks the basket stored per venue in the basket table: it is dropped when older than its
 * validity, saved after an add, and restored on the next venue change. It also checks that the
 * bag's quantity limit counts every line. Each test builds a tutorial screen as the host activity,
 * calls changeVenue on it and waits through Screens.waitFor. The venue comes from the bundled
 * venues file and the product is an inline fixture with id 7.
 */
package com.nordevio.orderandpay.base

import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.DatabaseBasket
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.tutorial.TutorialActivity
import com.nordevio.orderandpay.venues.model.Venue
import json.Mapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import parsing.Json
import session.ProductRules

/** The basket saved per venue: restored or deleted on a venue change, saved on a basket add; its quantity limit. */
@RunWith(RobolectricTestRunner::class)
class SavedBasketTest {

    /**
     * The first venue of the bundled venues file; its venueId keys the saved basket row in every
     * test.
     */
    private val venue: Venue = Mapper.get().readTree(javaClass.getResource("/stubserver/orderapp/venues.json"))
        .get("venues").get(0).let { Mapper.get().treeToValue(it, Venue::class.java) }
    /**
     * A getter, so the database access is looked up on every use rather than once at construction.
     */
    private val dao get() = WSDatabase.access.basketDao()

    /**
     * The tutorial activity, created, started and resumed, only serves as the WSActivity whose
     * venue change and bag callback the tests call.
     */
    private fun screen() = Robolectric.buildActivity(
        TutorialActivity::class.java, TutorialActivity.createIntent(RuntimeEnvironment.getApplication(), listOf())
    ).setup().get()

    private fun changeVenue(screen: WSActivity<*, *>) {
        var changed = false
        // The callback flips the flag, and waitFor keeps running the main looper until it has, so
        // later asserts see the finished change.
        screen.changeVenue(venue, false) { changed = true }
        Screens.waitFor { changed }
    }

    @Test
    fun aBasketSavedLongerAgoThanItsValidityIsDeletedOnVenueChange() {
        // 2 × 3,600,000 ms is 7,200,000 ms, so the row's saved time lies two hours back.
        val twoHoursAgo = System.currentTimeMillis() - 2 * 3600_000
        // The row holds an empty product list, so the test turns on its saved time alone.
        runBlocking { dao.insert(DatabaseBasket(venue.venueId, twoHoursAgo, "[]")) }

        changeVenue(screen())

        // Polled, since the deletion does not finish on the test thread; each poll also runs the
        // main looper.
        Screens.waitFor { runBlocking { dao.getBasket(venue.venueId) } == null }
        assertTrue(ProductRules.currentBasket.isEmpty())
    }

    @Test
    fun aProductAddedFromTheOptionsIsSavedAndComesBackOnVenueChange() {
        val screen = screen()
        changeVenue(screen)

        screen.addToBasketFromOrderPreferences(product, null)

        // The save follows the add asynchronously, so the row is polled for before it is read.
        Screens.waitFor { runBlocking { dao.getBasket(venue.venueId) } != null }
        // The stored basketProducts JSON is parsed back into a Basket, so the check covers what
        // was written and not only what is in memory.
        val saved = Json.`object`(runBlocking { dao.getBasket(venue.venueId) }!!.basketProducts, Basket::class.java)!!
        assertEquals(listOf(7L to 1), saved.map { it.product.productId to it.quantity })
        // The second change restores the saved row into ProductRules.currentBasket.
        changeVenue(screen)
        assertEquals(listOf(7L to 1), ProductRules.currentBasket.map { it.product.productId to it.quantity })
    }

    @Test
    fun theBagsLimitCountsTheOtherLinesAndALineAtZeroLeavesTheBag() {
        val screen = screen()
        changeVenue(screen)
        val first = BasketProduct(product, 3)
        val second = BasketProduct(product, 6)
        // Two lines of the same product, 3 and 6, are set directly as the current basket, 9 in
        // all.
        ProductRules.currentBasket = Basket().apply { addAll(listOf(first, second)) }
        // The shipped BasketMaxQuantity is 10: the other line's 6 leave the first line 4.
        assertEquals(4, ProductRules.getMaximumQuantityOfBasketProduct(first))
        // The second line goes from 6 to 7, bringing the bag to 10.
        screen.addToBagCallback.updateProductQuantity(second, true) {}
        var answered = false
        // Raising the first line from 3 to 4 would make 11, over the limit of 10. It is refused
        // with an alert and this callback is never called.
        screen.addToBagCallback.updateProductQuantity(first, true) { answered = true }
        assertEquals(3 to 7, first.quantity to second.quantity)
        assertTrue((ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true) && !answered)

        // Three decrements take the first line from 3 to 0, at which point it is removed, leaving
        // only the line of 7.
        repeat(3) { screen.addToBagCallback.updateProductQuantity(first, false) {} }
        assertEquals(listOf(7), ProductRules.currentBasket.map { it.quantity })
    }

    /**
     * Declared last but, like every property initializer, set when the test instance is built,
     * before any test runs.
     */
    private val product: Product = Mapper.get().readValue(
        """{"displayName":"Cola","description":"","freeText":null,"image":"","minimumAge":0,"calories":140,
        "displayCalories":"140 kcal","defaultPortionId":1,"defaultPortionName":null,"menuId":1,"productId":7,
        "defaultCourseId":0,"iOrderDisplayId":0,"displayPrice":"£2.00","displayPriceLabel":null,"priceValue":2.0,
        "eposName":"Cola","promoText":"","hasInfo":false,"includesADrink":false,"portions":[],"choices":[],
        "canAddOn":false,"excludeAddOn":[],"chilliHeat":0,"commonTillRequests":[],"iconsToShow":[],"leadingIcons":[],
        "addOnTitle":null,"promoDisplayPrice":null,"promoPriceValue":null,"promoPriceLabel":null,"prePriceLabel":null,
        "notifyType":null,"uniqueId":null,"infoMessages":null,"infoTextMessages":null}""",
        Product::class.java
    )
}
