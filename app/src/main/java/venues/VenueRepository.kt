/*
 * Fetches the venue list on the IO dispatcher and stores it in AppSession.
 */
package venues

import network.ApiClient
import com.nordevio.orderandpay.venues.model.Venue
import com.nordevio.orderandpay.venues.model.VenueList
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import session.AppSession
import settings.NNSettingsUrl
import timber.log.Timber

/** The venues list (`VenuesURL`), kept in the session; on failure the session keeps the last one. */
object VenueRepository {
    suspend fun getVenues(): List<Venue> = withContext(Dispatchers.IO) {
        try {
            ApiClient.okHttpClient.newCall(Request.Builder().url(NNSettingsUrl("VenuesURL")).build()).execute().use {
                // The body is parsed only on a success code, and a parse error lands in the catch
                // below.
                if (it.isSuccessful) AppSession.venues = Mapper.get().readValue(it.body.bytes(), VenueList::class.java).venues
            }
        } catch (e: Exception) {
            Timber.w(e, "venues request failed")
        }
        // Every path returns the session's list, so a failed call returns the list stored earlier.
        AppSession.venues
    }
}
