package ales

import com.nordevio.orderandpay.alefilters.model.ActiveAleVenuesIdList
import com.nordevio.orderandpay.alefilters.model.ActiveAlesInVenuesList
import com.nordevio.orderandpay.alefinder.model.Ale
import com.nordevio.orderandpay.alefinder.model.AleIdsForVenueId
import com.nordevio.orderandpay.alefinder.model.Ales
import com.nordevio.orderandpay.alefinder.model.VenueIdsForAleIds
import com.nordevio.orderandpay.venues.model.Venue
import helpers.replaceTokens
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import okhttp3.Request
import session.AppSession
import settings.NNSettingsUrl
import timber.log.Timber
import venues.VenueRepository

/**
 * The ale finder's data from the server: the ales, the pubs with ales on, a pub's ales and the pubs
 * with any of a set of ales. Each answer is kept in the session as well.
 */
object AlesRepository {
    /** Every ale (`AleFinderAlesURL`), marked active when some pub has it on (`AleFinderActiveAlesURL`); the last ones on failure. */
    suspend fun ales(): List<Ale> {
        val ales = get("AleFinderAlesURL", emptyMap(), Ales::class.java)?.ales ?: return AppSession.alesList
        val active = get("AleFinderActiveAlesURL", emptyMap(), ActiveAlesInVenuesList::class.java)?.ales.orEmpty()
        AppSession.alesList = ales.map { it.copy(isActive = it.aleId in active) }
        return AppSession.alesList
    }

    /** The venues with ales on (`AleFinderActiveAleVenuesURL`); null when they can't be had. */
    suspend fun getPubsWithActiveAles(): List<Venue>? {
        if (AppSession.venues.isEmpty()) VenueRepository.getVenues()
        val ids = get("AleFinderActiveAleVenuesURL", emptyMap(), ActiveAleVenuesIdList::class.java)?.pubs ?: return null
        return AppSession.venues.filter { it.venueId in ids }.also { AppSession.pubsWithActiveAles = it }
    }

    /** The venues with any of [ales] on (`AleFinderVenuesForAlesURL`); they become the session's venues with the selected ales. */
    suspend fun venuesWithAles(ales: List<Ale>): List<Venue> {
        val ids = get("AleFinderVenuesForAlesURL", mapOf("{ALEIDS}" to ales.joinToString(",") { it.aleId.toString() }), VenueIdsForAleIds::class.java)?.pubs.orEmpty()
        return AppSession.venues.filter { it.venueId in ids }.also { AppSession.venuesWithSelectedAlesList = it }
    }

    /** The ales on at a venue, those in its cellar and its notifications (`AleFinderVenueAlesURL`); null on failure. */
    suspend fun alesForVenue(venueId: Long): AleIdsForVenueId? =
        get("AleFinderVenueAlesURL", mapOf("{VENUEID}" to venueId.toString()), AleIdsForVenueId::class.java)

    private suspend fun <T> get(urlKey: String, tokens: Map<String, String>, type: Class<T>): T? = withContext(Dispatchers.IO) {
        try {
            ApiClient.okHttpClient.newCall(Request.Builder().url(NNSettingsUrl(urlKey).replaceTokens(tokens)).build()).execute().use {
                if (it.isSuccessful) Mapper.get().readValue(it.body.bytes(), type) else null
            }
        } catch (e: Exception) {
            Timber.w(e, "ale finder request failed")
            null
        }
    }
}
