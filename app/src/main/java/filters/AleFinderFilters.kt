package filters

import session.AppSession

/** The ale finder's filters: the ales chosen and the distance limit (-1.0: none). */
object AleFinderFilters {
    fun resetAleFinderFilterValues() {
        AppSession.selectedAles.clear()
        AppSession.filterDistance = -1.0
        AppSession.venuesWithSelectedAlesList = emptyList()
    }
}
