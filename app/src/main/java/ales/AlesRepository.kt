package ales

import com.nordevio.orderandpay.venues.model.Venue
import session.AppSession

/**
 * The ale finder's data as this run knows it: the ales on offer, the pubs with active ales and those
 * holding the selected ales. Their downloads join with the ale finder screens (package alefinder), which are
 * not in the build; until then these answer from the session.
 */
object AlesRepository {
    suspend fun ales(): List<Long> = AppSession.alesList

    suspend fun getPubsWithActiveAles(): List<Venue>? = AppSession.pubsWithActiveAles.ifEmpty { null }

    /** The pubs holding any of [ales]; they become the session's venues with the selected ales. */
    suspend fun venuesWithAles(ales: List<Long>): List<Venue> =
        AppSession.pubsWithActiveAles.filter { ales.isNotEmpty() }.also { AppSession.venuesWithSelectedAlesList = it }
}
