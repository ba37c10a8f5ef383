package presenters

import mvp.ActivityView
import mvp.BasePresenter
import venues.VenueRepository

class FinderPresenter : BasePresenter<ActivityView>() {
    /** Downloads the venues into the session; false when there are none. */
    suspend fun loadVenues(): Boolean = VenueRepository.getVenues().isNotEmpty()
}
