package session

import com.nordevio.orderandpay.order.menu.model.Menu
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.SubMenu
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import android.location.Location
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.venues.model.SalesArea
import com.nordevio.orderandpay.order.tables.model.Table
import com.nordevio.orderandpay.alefinder.model.Ale
import settings.NNSettingsLong
import com.nordevio.orderandpay.basket.model.Basket

/** What the user has chosen in this run of the app: the pub, and the menu loaded for it. */
object AppSession {

    var selectedPub: Venue? = null

    /** Every venue, as last downloaded. */
    var venues: List<Venue> = emptyList()

    /** The server time (in seconds) of the menu in use; 0 until a menu is loaded. */
    var menuLastUpdatedTime: Long = 0

    /** The pub's menu as this user sees it, and as last downloaded. */
    var userFilteredMenu: TopLevelMenu? = null
    var updatedUnfilteredMenu: TopLevelMenu? = null

    /** The selected pub's menu as first loaded, before the user's filters. */
    var initialUnfilteredMenu: TopLevelMenu? = null

    /** The menu of add-ons and recipe items that products point into. */
    var addOnMenu: Menu? = null

    /** The guest ales on offer now, which fill the guest-ale groups of the drinks menus. */
    var guestAlesMenu: Menu? = null

    /** The menu opens the table selection once a run; the table chosen. */
    var hasViewedTableSelection = false
    var selectedTable: Table? = null

    /** The seating area of the selected pub the user sits in; a pub with one area has it chosen with the pub. */
    var selectedSalesArea: SalesArea? = null

    /** A sales area chosen for a price check, not yet kept. */
    var temporarySalesArea: SalesArea? = null

    /** Forgets the sales area and its table. */
    fun resetSalesArea() {
        selectedSalesArea = null
        selectedTable = null
    }

    /** Makes [venue] the selected pub: its only sales area chosen (if it has one), no table, an empty basket, none out of stock yet. */
    fun selectPub(venue: Venue) {
        selectedPub = venue
        selectedSalesArea = venue.salesAreas.singleOrNull()
        selectedTable = null
        ProductRules.currentBasket = Basket()
        stock.StockChecker.outOfStockProductIds = emptySet()
    }

    /** A table is chosen, in the chosen sales area when there is one. */
    fun hasAValidTable(): Boolean =
        selectedTable?.let { table -> selectedSalesArea.let { it == null || it.salesAreaId == table.salesAreaId } } ?: false

    /** Forgets the pub, its area, table and menu, as before a pub is chosen. */
    fun resetSession() {
        selectedPub = null
        selectedSalesArea = null
        selectedTable = null
        hasViewedTableSelection = false
        userFilteredMenu = null
        initialUnfilteredMenu = null
        updatedUnfilteredMenu = null
    }

    /** The collections (by name) that came from the backup address this run, which have their own retry times. */
    val usedBackupCollectionMap = mutableMapOf<String, Boolean>()

    /** The user has confirmed their age in this run. */
    var hasVerifiedAge = false

    /** The build-your-own best-value message has been dismissed in this run. */
    var hasSeenByoBestValueMessage = false

    /** The ale finder's state: the ales on offer and those chosen, the distance limit in miles (-1.0: none),
     * the pubs with active ales, those holding the chosen ales, and the venues the finder lists after filtering. */
    var alesList: List<Ale> = emptyList()
    val selectedAles: MutableList<Ale> = mutableListOf()
    var filterDistance: Double = -1.0
    var pubsWithActiveAles: List<Venue> = emptyList()
    var venuesWithSelectedAlesList: List<Venue> = emptyList()
    var venuesFiltered: MutableList<Venue> = mutableListOf()

    /** The ale finder's notifications the user has closed in this run. */
    var aleFinderResultsNotificationDismissed = false
    var aleFinderNoLocationNotificationDismissed = false

    /** The products the user asked to be told of when back in stock (`notifyme/model/NotifyMe.isSubscribed`); nothing fills it yet. */
    var notifyMeList: List<com.nordevio.orderandpay.notifyme.model.NotifyMe> = emptyList()

    /** Sets each venue's distance from [location] and gives the venues nearest first. */
    fun updateVenuesDistances(venues: List<Venue>, location: Location): List<Venue> {
        venues.forEach { it.distanceFromLocationInMeters = it.location.distanceTo(location).toDouble() }
        return venues.sortedBy { it.distanceFromLocationInMeters }
    }

    /** The venues nearest first when a location is known, else by name. */
    fun sortVenuesByLocationOrAlphabetically(venues: List<Venue>, location: Location?): List<Venue> =
        location?.let { updateVenuesDistances(venues, it) } ?: venues.sortedBy { it.sortName }

    fun hasMenu() = userFilteredMenu != null

    /** [menu] becomes the menu in use, unfiltered. */
    fun initialiseMenu(menu: TopLevelMenu) {
        initialUnfilteredMenu = menu
        userFilteredMenu = menu
    }

    /** The ids of the featured products the homescreen shows (on the selected pub's menu); its "view all" lists them. */
    var featuredProductIds: List<Long> = emptyList()

    /** The ids of the pub favourites the homescreen shows (on the selected pub's menu); its "view all" lists them. */
    val pubFavouriteProductIds: List<Long> get() = pubFavouriteIds
    private var pubFavouriteIds: List<Long> = emptyList()

    fun setPubFavouriteProductIds(ids: List<Long>) {
        pubFavouriteIds = ids
    }

    /** A basket saved at [timestamp] (ms) is kept for the setting `SavedBasketValidityInSeconds`. */
    fun isSavedBasketStillValid(timestamp: Long): Boolean =
        System.currentTimeMillis() - timestamp < NNSettingsLong("SavedBasketValidityInSeconds") * 1000

    /**
     * The drinks a meal deal [product] includes: the includes-a-drink sub-menu of the product's own
     * menu when that menu has one of its own, else the first one of any menu.
     */
    fun getIncludesADrinkMenu(product: Product): SubMenu? {
        val menus = userFilteredMenu?.menus.orEmpty()
        val own = menus.firstOrNull { it.menuId == product.menuId }?.takeIf { it.useLocalIncludesDrink }
        return (own?.let { listOf(it) } ?: menus).asSequence()
            .flatMap { it.getAllSubMenus() }
            .firstOrNull { it.isIncludesADrink }
    }
}
