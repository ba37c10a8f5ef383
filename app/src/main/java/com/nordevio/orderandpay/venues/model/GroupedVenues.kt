package com.nordevio.orderandpay.venues.model

/**
 * Data class for containing venues grouped by their top group.
 */
data class GroupedVenues(val allVenues: List<Venue>) {

    /** Venues grouped by top group sort id, sorted by the groups' sorting order. */
    val sortedTopGroups: List<VenuesByCountry>

    init {
        // group venues by top group sort id, naming each group after its first venue's top group
        val topGroups = ArrayList<VenuesByCountry>()
        val groupsOfVenues = allVenues.groupBy { it.topGroupSortId }
        groupsOfVenues.forEach {
            val venuesOfTopGroup = it.value
            // A group whose first venue has no top group is dropped whole, even if later venues in
            // it have one.
            val topGroup = venuesOfTopGroup.firstOrNull()?.topGroup
            val venueGroup = topGroup?.let { tg -> VenuesByCountry(it.key, tg, venuesOfTopGroup) }
            venueGroup?.let { topGroups.add(it) }
        }

        sortedTopGroups = topGroups.sortedBy { it.sortingOrder }
    }
}
