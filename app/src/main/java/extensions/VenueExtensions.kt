package extensions

import preferences.PreferenceStore

/** The user has stayed at the hotel with this id (the ids kept under `hotelsVisitedList`). */
fun isHotelVisited(venueId: String): Boolean = venueId in PreferenceStore.getStringSet("hotelsVisitedList")

/** Marks the pub, or the hotel, visited when it was not, else not visited. */
fun toggleVisited(venueId: String, isHotel: Boolean) {
    val key = if (isHotel) "hotelsVisitedList" else "pubsVisitedList"
    val visited = PreferenceStore.getStringSet(key)
    PreferenceStore.putStringSet(key, if (venueId in visited) visited - venueId else visited + venueId)
}

/** A web address the app can load. */
fun String.isUrl(): Boolean = startsWith("http://") || startsWith("https://")
