package repository

import com.nordevio.orderandpay.order.menu.model.MenuAvailabilityResponse
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import session.AppSession
import settings.NNSettingsUrl
import timber.log.Timber

/** The menu of the selected pub, from the menu service. */
object MenuRepository {

    internal val client = OkHttpClient()

    /** Whether the selected pub takes orders now (`MenuAvailabilityURL`); null without a pub or on failure. */
    suspend fun checkMenuAvailability(): MenuAvailabilityResponse? = get(
        NNSettingsUrl("MenuAvailabilityURL"), MenuAvailabilityResponse::class.java
    )

    /** GETs [url] with `{VENUEID}` set to the selected pub and reads the answer as [type]. */
    internal suspend fun <T> get(url: String, type: Class<T>): T? {
        val venueId = AppSession.selectedPub?.venueId ?: return null
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(Request.Builder().url(url.replace("{VENUEID}", venueId.toString())).build()).execute().use {
                    if (it.isSuccessful) Mapper.get().readValue(it.body.bytes(), type) else null
                }
            } catch (e: Exception) {
                Timber.w(e, "menu request failed: %s", url)
                null
            }
        }
    }
}
