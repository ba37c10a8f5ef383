package browsevenues

import ales.AlesRepository
import app.order.core.Finder.FinderMode
import helpers.filterActiveVenues
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.BasePresenter
import session.AppSession
import settings.NNSettingsInt
import settings.NNSettingsString
import utils.LocationHelper
import venues.VenueRepository

class BrowseVenuesPresenter : BasePresenter<BrowseVenuesView>() {

    private val scope = MainScope()

    /**
     * Downloads the venues and finds the user: the map gets every venue, nearest first, and the list the
     * nearest `OrderLandingNumberOfVenues`; pub selection keeps the venues that take orders, the ale finder
     * the venues with ales on. Without a
     * location the no-location screen takes over. Choosing a venue selects it (pub selection) or
     * shows its ales (ale finder).
     */
    fun downloadVenues(mode: FinderMode) {
        scope.launch {
            val all = VenueRepository.getVenues()
            val venues = when (mode) {
                FinderMode.PUB_SELECTION -> all.filterActiveVenues()
                FinderMode.ALE_FINDER -> AlesRepository.getPubsWithActiveAles() ?: run { view?.hideLoader(); view?.showSnackbar(NNSettingsString("AleFinderLandingNoVenuesErrorMessage")); return@launch }
                else -> all
            }
            LocationHelper.getCurrentLocation({ location ->
                val view = view ?: return@getCurrentLocation
                if (location == null) return@getCurrentLocation view.loadNoLocationFragment()
                val nearest = AppSession.updateVenuesDistances(venues, location)
                view.setUpRecycler(VenuesAdapter(nearest.take(NNSettingsInt("OrderLandingNumberOfVenues"))) { venue ->
                    when (mode) {
                        FinderMode.ALE_FINDER -> view.goToAleFinderResults(venue.venueId, venue.name)
                        else -> view.checkIfPubSelectionDialogCanBeShown(venue, "OrderLandingVenueSelectionDialogEnabled")
                    }
                })
                view.loadMapFragment(nearest, location)
                view.hideLoader()
            }, { view?.loadNoLocationFragment() })
        }
    }
}

class BrowseVenuesNoLocationPresenter : BasePresenter<mvp.ActivityView>()
