/*
 * Turns action strings into screen intents and starts them. An action is split at `::`. After an
 * optional NN4MWS or NN4MNN prefix, its first part names an entry in routes, whose function
 * receives the parts with the prefix put back first, so index 2 is always the first argument. An
 * action whose first unprefixed part is an http or https address opens in the web page screen
 * instead. isAction and runAction decide on the same parsed name, but a route accepted by isAction
 * may still build no intent.
 */
package fb

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.nordevio.orderandpay.alefinder.AleFinderActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.filter.FilterActivity
import com.nordevio.orderandpay.favourites.FavouritesActivity
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.hotels.HotelsActivity
import com.nordevio.orderandpay.homescreen.plp.HomescreenProductListActivity
import com.nordevio.orderandpay.inbox.InboxActivity
import com.nordevio.orderandpay.more.MoreActivity
import com.nordevio.orderandpay.news.NewsActivity
import com.nordevio.orderandpay.news.newslanding.NewsLandingActivity
import com.nordevio.orderandpay.onboarding.OnboardingActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.salesareas.SalesAreaActivity
import com.nordevio.orderandpay.order.tables.TableSelectionActivity
import com.nordevio.orderandpay.basket.BaseBasketActivity
import com.nordevio.orderandpay.staffdiscount.StaffDiscountActivity
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import com.nordevio.orderandpay.orderhistory.OrderHistoryActivity
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.pubsandhotelsvisited.PubsAndHotelsVisitedActivity
import com.nordevio.orderandpay.search.AleSearchActivity
import com.nordevio.orderandpay.search.MenuSearchActivity
import com.nordevio.orderandpay.search.VenueSearchActivity
import com.nordevio.orderandpay.tutorial.TutorialActivity
import com.nordevio.orderandpay.webview.BaseWebViewActivity
import i9.ActionManager
import session.AppSession
import settings.NNSettingsString

/**
 * The app's action router. An action is `NN4MWS::GOTO_X::arg::...` (or the framework's
 * `NN4MNN::...`, or a bare `GOTO_X`); a web URL opens in the app's web page screen.
 */
class AppActionManager : ActionManager {

    /**
     * parse is used to find the route, actionParts to feed it. For `GOTO_FINDER::NEARBY`, parse
     * gives [GOTO_FINDER, NEARBY] and actionParts gives [NN4MWS, GOTO_FINDER, NEARBY]. A bare
     * `GOTO_FINDER` gives [NN4MWS, GOTO_FINDER], so getOrElse(2) falls back to FULL_MAP and
     * getOrElse(3) to BROWSE_ALL.
     */
    companion object {
        /**
         * Splitting at this two-character separator means any argument that holds `::` is cut into
         * further parts.
         */
        const val SEPARATOR = "::"
        /**
         * Only the first part is matched against these. actionParts adds NN4MWS, the first, when
         * an action has no prefix, so the More screen receives `GOTO_SIGN_IN` as
         * `NN4MWS::GOTO_SIGN_IN`.
         */
        private val PREFIXES = listOf("NN4MWS", "NN4MNN")

        /** The action's name and its arguments, without the prefix. */
        fun parse(action: String): List<String> =
            action.split(SEPARATOR).let { if (it.firstOrNull() in PREFIXES) it.drop(1) else it }

        /**
         * The action split at `::` as the screens' createIntent read it: the prefix first (added
         * when the action has none), then the name, then the arguments.
         */
        fun actionParts(action: String): List<String> =
            action.split(SEPARATOR).let { if (it.firstOrNull() in PREFIXES) it else listOf(PREFIXES.first()) + it }

        /** The actions the More screen runs over its list (`MoreActivity.performAction`). */
        private val MORE_ACTIONS = listOf(
            "GOTO_MORE", "GOTO_PRE_SIGN_IN", "GOTO_SIGN_IN", "GOTO_EXISTING_EMAIL_SIGN_IN", "GOTO_REGISTRATION",
            "GOTO_FORGOTTEN_PASSWORD", "GOTO_RESET_PASSWORD", "GOTO_MY_PROFILE", "GOTO_MY_ACCOUNT", "GOTO_ACCOUNT_DETAILS",
            "GOTO_SAVED_CARDS", "GOTO_LOG_OUT", "GOTO_SETTINGS", "GOTO_SYMBOL_EXPLANATION"
        )

        /** The screens by action name; each builds its intent from the action's parts. */
        val routes: Map<String, (Context, List<String>) -> Intent?> = mapOf(
            "GOTO_ONBOARDING" to { context, _ -> Intent(context, OnboardingActivity::class.java) },
            "GOTO_TUTORIAL" to TutorialActivity::createIntent,
            "GOTO_ONBOARDING_TUTORIAL" to TutorialActivity::createIntent,
            "GOTO_HOME" to { context, _ -> Intent(context, HomescreenActivity::class.java) },
            "GOTO_FEATURED_PRODUCTS" to { context, _ ->
                HomescreenProductListActivity.createInstance(
                    context, NNSettingsString("HomescreenFeaturedProductsModuleTitle"), AppSession.featuredProductIds.toLongArray()
                )
            },
            "GOTO_PUB_FAVOURITES" to { context, _ ->
                HomescreenProductListActivity.createInstance(
                    context, NNSettingsString("HomeScreenPubFavouritesModuleHeadingText"), AppSession.pubFavouriteProductIds.toLongArray()
                )
            },
            "GOTO_ORDER_LANDING" to OrderLandingActivity::createIntent,
            "GOTO_PUB_SELECTION" to { context, _ -> FinderActivity.createIntent(context, "BROWSE_PUBS", "PUB_SELECTION") },
            "GOTO_FINDER" to { context, args -> FinderActivity.createIntent(context, args.getOrElse(2) { "FULL_MAP" }, args.getOrElse(3) { "BROWSE_ALL" }) },
            "GOTO_VENUE_DETAILS" to PubDetailsActivity::createIntent,
            "GOTO_HOTEL" to { context, args -> HotelsActivity.createIntent(context, args.getOrNull(2)) },
            "OPEN_URL_EXTERNAL" to { context, args -> args.getOrNull(2)?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) } },
            "GOTO_PUBS_VISITED" to { context, _ -> Intent(context, PubsAndHotelsVisitedActivity::class.java) },
            "GOTO_ALE_FINDER" to { context, _ -> Intent(context, AleFinderActivity::class.java) },
            "GOTO_ALE_SEARCH" to { context, args -> AleSearchActivity.createIntent(context, args.getOrNull(2)) },
            "GOTO_VENUE_SEARCH" to { context, args ->
                VenueSearchActivity.createIntent(context, searchMode(context).takeIf { it != SearchMode.MENUS } ?: SearchMode.PUB_FINDER, args.getOrNull(2))
            },
            // The search of the calling screen's mode: the menus' (the menu's and the homescreen's search bars), the ale finder's, else the venues'.
            "GOTO_SEARCH" to { context, args ->
                when (val mode = searchMode(context)) {
                    // A menus-mode caller gets the menu search, with the third part as the
                    // optional query. GOTO_VENUE_SEARCH, by contrast, swaps the menus mode for
                    // PUB_FINDER and stays on venues.
                    SearchMode.MENUS -> MenuSearchActivity.createIntent(context, args.getOrNull(2))
                    // The ale finder keeps its search to ales.
                    SearchMode.ALE_FINDER -> AleSearchActivity.createIntent(context, args.getOrNull(2))
                    else -> VenueSearchActivity.createIntent(context, mode, args.getOrNull(2))
                }
            },
            "GOTO_MENU_SEARCH" to { context, args -> MenuSearchActivity.createIntent(context, args.getOrNull(2)) },
            "GOTO_INBOX" to { context, _ -> Intent(context, InboxActivity::class.java) },
            *MORE_ACTIONS.map { it to { context: Context, parts: List<String> -> MoreActivity.createIntent(context, parts.joinToString(SEPARATOR)) } }.toTypedArray(),
            "GOTO_WS_NEWS" to { context, args ->
                args.getOrNull(2)?.let { Intent(context, NewsActivity::class.java).putExtra("GOTO_WS_NEWS", it) }
                    ?: Intent(context, NewsLandingActivity::class.java)
            },
            "GOTO_CATEGORY" to MenuActivity::createIntent,
            "GOTO_FILTERS" to { context, _ -> Intent(context, FilterActivity::class.java) },
            "GOTO_BAG" to { context, _ -> BaseBasketActivity.createIntent(context, context is MenuActivity) },
            "GOTO_STAFF_DISCOUNT" to { context, _ -> Intent(context, StaffDiscountActivity::class.java) },
            "GOTO_FAVOURITES" to { context, _ -> Intent(context, FavouritesActivity::class.java) },
            "GOTO_ORDER_HISTORY" to { context, _ -> Intent(context, OrderHistoryActivity::class.java) },
            "GOTO_SALES_AREAS" to { context, _ -> Intent(context, SalesAreaActivity::class.java) },
            // The tables of the chosen sales area; a pub with several areas has the area chosen first.
            "GOTO_TABLES" to { context, parts ->
                if (AppSession.selectedSalesArea == null && AppSession.selectedPub?.multipleSalesAreas == true) {
                    // A pub with several areas and none chosen yet sends the user to pick an area
                    // first. The tables argument is not passed on.
                    Intent(context, SalesAreaActivity::class.java)
                } else {
                    // Reached when an area is already chosen, when the pub has one area, or when
                    // there is no selected pub. The optional third part goes to the tables screen.
                    TableSelectionActivity.createIntent(context, parts.getOrNull(2))
                }
            },
        )

        /** The search the calling screen asks for (`WSActivity.searchMode`). */
        private fun searchMode(context: Context) = (context as? WSActivity<*, *>)?.searchMode ?: SearchMode.PUB_FINDER
    }

    /**
     * Null is not an action. A string counts when its unprefixed name is a key of routes or it is
     * a web address, so both `NN4MWS::GOTO_HOME` and `GOTO_HOME` pass while an unknown name does
     * not.
     */
    override fun isAction(action: String?): Boolean =
        action != null && (parse(action).firstOrNull() in routes || isUrl(action))

    /**
     * Returns true once an activity has been started. Returns false for blank input, an unknown
     * name, or a route that builds no intent, such as OPEN_URL_EXTERNAL with no address.
     */
    override fun runAction(context: Context, action: String?): Boolean {
        // Null, empty and whitespace-only actions start nothing. After this check, action is a
        // non-null String for the calls below.
        if (action.isNullOrBlank()) return false
        // Addresses are tested before routes, so a web address is never looked up as a route name.
        val intent = if (isUrl(action)) {
            // Rejoining the parsed parts removes only the prefix, so the web screen gets the
            // address with any later `::` parts restored.
            BaseWebViewActivity.createIntent(context, parse(action).joinToString(SEPARATOR))
        } else {
            // The route is found by name, but it receives actionParts, so its arguments sit at the
            // same indices whether or not the action had a prefix.
            routes[parse(action).first()]?.invoke(context, actionParts(action))
        } ?: return false
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application context. From an activity, the new screen stays in that
        // activity's task.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    /** An address, with or without the action prefix that `ActionBuilder` puts before it. */
    private fun isUrl(action: String) = parse(action).first().let { it.startsWith("http://") || it.startsWith("https://") }
}
