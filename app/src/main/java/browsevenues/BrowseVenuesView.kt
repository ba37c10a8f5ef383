package browsevenues

import android.location.Location
import com.nordevio.orderandpay.venues.model.Venue
import mvp.ActivityView

/** The order landing's venues near the user: a map and the nearest venues' list. */
interface BrowseVenuesView : ActivityView {
    fun getTableSelectMode(): String?
    fun setUpRecycler(adapter: VenuesAdapter)
    fun loadMapFragment(venues: List<Venue>, lastKnownLocation: Location)
    fun loadNoLocationFragment()
    fun loadBrowsePubsFragment()
    fun goToAleFinderResults(venueId: Long, name: String?)
}
