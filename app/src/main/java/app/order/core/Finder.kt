package app.order.core

/** The venue finder's modes: which venues the finder screens list and what choosing one does. */
object Finder {
    enum class FinderMode {
        NO_SELECTION,
        BROWSE_ALL,
        BROWSE_MENU,
        BROWSE_PREVIOUS,
        PUB_SELECTION,
        ORDER_LANDING,
        PUBS_VISITED,
        FINDER,
        VENUE_FINDER,
        ONLY_ONLINE_VENUES,
        ALE_FINDER,
        ALE_FINDER_ACTIVE_ALE_SEARCH,
        ALE_FINDER_PUBS_MATCHING
    }
}
