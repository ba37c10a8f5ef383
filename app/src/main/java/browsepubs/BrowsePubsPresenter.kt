package browsepubs

import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.venues.model.GroupedVenues
import com.nordevio.orderandpay.venues.model.Venue
import mvp.BasePresenter
import preferences.PreferenceStore

class BrowsePubsPresenter : BasePresenter<BrowsePubsView>() {

    /** The map's hotels tab is the one selected. */
    var isHotelSelected = false

    private var venues: List<Venue> = emptyList()

    fun initMap() {
        view?.setMap()
    }

    /**
     * The list screen for [mode]: the ale finder's matching pubs in one list; else the search field and
     * the pubs/hotels tabs, whose first selection fills the countries' pages ([updateVenueList]).
     */
    fun init(venues: List<Venue>, mode: FinderMode) {
        this.venues = venues
        val view = view ?: return
        if (mode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
            listOf(view::setVenueTabsVisibility, view::setSearchTextViewVisibility, view::setCountriesTabsVisibility, view::setPubsPagerVisibility).forEach { it(false) }
            view.setAleFinderViewVisibility(true)
            view.setRecyclerviewAdapter()
        } else {
            view.setAleFinderViewVisibility(false)
            view.setSearchTextViewVisibility(true)
            view.initCountriesTabs(emptyList())
            view.initVenuesTabs()
        }
    }

    fun setVenues(venues: List<Venue>) {
        this.venues = venues
    }

    /** The countries' pages of every venue, or of the pubs in hotels on the hotels tab. */
    fun updateVenueList(isHotelTab: Boolean) {
        val view = view ?: return
        view.clearAdapterFragments()
        view.setViewPagerAdapter(GroupedVenues(if (isHotelTab) venues.filter { it.isPubInHotel } else venues))
        view.setCountriesTabsVisibility(true)
        view.setPubsPagerVisibility(true)
    }
}

/** The pubs/hotels tab last chosen in the finder, kept for the next visit. */
object VenueTabState {
    fun setHotelTabSelected(selected: Boolean) = PreferenceStore.putBoolean("hotelTabSelected", selected)
}
