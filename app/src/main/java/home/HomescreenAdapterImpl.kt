/*
 * Extends the framework's homescreen adapter with the order app's module types. createModule maps
 * each of eight type strings to its module view, built with the shared data URL and action
 * callback, and hands any other type to the base class. The base class builds banners, image,
 * webview and default modules and returns null for the rest. The companion's set holds the same
 * eight strings as this when.
 */
package home

import android.content.Context
import com.cyrolor.framework.nnhomescreens.model.HomescreenModule
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.modules.charity.CharityPartnersModule
import com.nordevio.orderandpay.homescreen.modules.favourites.FavouritesModule
import com.nordevio.orderandpay.homescreen.modules.featuredproducts.FeaturedProductsModule
import com.nordevio.orderandpay.homescreen.modules.pubfavourites.PubFavouritesModule
import com.nordevio.orderandpay.homescreen.modules.hero.HeroModule
import com.nordevio.orderandpay.homescreen.modules.news.NewsModule
import com.nordevio.orderandpay.homescreen.modules.title.TitleModule
import com.nordevio.orderandpay.homescreen.modules.upcomingevents.UpcomingEventsModule
import homescreens.HomescreenAdapter

/** The order app's homescreen list: the framework's module types and the app's own. */
class HomescreenAdapterImpl(
    definitionKey: String,
    modules: List<HomescreenModule>,
    dataBaseUrl: String,
    actionCallback: (String?) -> Unit
) : HomescreenAdapter(definitionKey, modules, dataBaseUrl, actionCallback) {

    /**
     * An unknown type ends in the base class's null, and onCreateViewHolder then puts an empty
     * View in that position. For example, "banners" falls through here and becomes a BannersModule
     * in the base class.
     */
    override fun createModule(context: Context, module: HomescreenModule): BaseModule<*>? = when (module.type) {
        "hero" -> HeroModule(context, dataBaseUrl, actionCallback)
        "title" -> TitleModule(context, dataBaseUrl, actionCallback)
        "news" -> NewsModule(context, dataBaseUrl, actionCallback)
        "upcomingEvents" -> UpcomingEventsModule(context, dataBaseUrl, actionCallback)
        "charityPartners" -> CharityPartnersModule(context, dataBaseUrl, actionCallback)
        "featuredProducts" -> FeaturedProductsModule(context, dataBaseUrl, actionCallback)
        "favourites" -> FavouritesModule(context, dataBaseUrl, actionCallback)
        "pubFavourites" -> PubFavouritesModule(context, dataBaseUrl, actionCallback)
        else -> super.createModule(context, module)
    }

    /** The position of the first module still shown (the one the toolbar fades against); 0 when none is. */
    fun getFirstValidModuleIndex(): Int = modules.indexOfFirst { it.valid }.coerceAtLeast(0)

    companion object {
        // These match createModule's eight cases; a type added to the when but not here is missing
        // from this set.
        val KNOWN_TYPES = setOf("hero", "title", "news", "upcomingEvents", "charityPartners", "featuredProducts", "favourites", "pubFavourites")
    }
}
