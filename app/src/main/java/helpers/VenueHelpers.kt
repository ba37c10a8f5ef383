package helpers

import com.nordevio.orderandpay.venues.model.Venue
import preferences.PreferenceStore

/** The venues a user can order from now: those that take orders and are not closed. */
fun List<Venue>.filterActiveVenues(): List<Venue> = filter { it.venueCanOrder && !it.isClosed() }

/** The user has visited the pub with this id (the ids kept under `pubsVisitedList`). */
fun isPubVisited(venueId: String): Boolean = venueId in PreferenceStore.getStringSet("pubsVisitedList")
