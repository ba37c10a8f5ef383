package browsepubs

import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.venues.model.GroupedVenues
import mvp.ActivityView

/**
 * The finder's venue screens: the list (venue tabs, countries' pages, the ale finder's list) and the
 * map. Each screen overrides what it shows; the rest do nothing.
 */
interface BrowsePubsView : ActivityView {
    fun resetTabPosition()
    fun setMap() {}
    fun onSuccess() {}
    fun initVenuesTabs() {}
    fun initCountriesTabs(tabNames: List<Int>) {}
    fun setVenueTabsVisibility(shouldShowTabs: Boolean) {}
    fun setCountriesTabsVisibility(shouldShowTabs: Boolean) {}
    fun setSearchTextViewVisibility(shouldShowTabs: Boolean) {}
    fun setPubsPagerVisibility(shouldShowTabs: Boolean) {}
    fun setAleFinderViewVisibility(shouldShowTabs: Boolean) {}
    fun setRecyclerviewAdapter() {}
    fun clearAdapterFragments() {}
    fun setViewPagerAdapter(groupedVenues: GroupedVenues) {}
    fun displayAlertNewPubsVisited(newPubs: List<DatabaseOrder>) {}
}
