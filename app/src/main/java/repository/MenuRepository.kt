package repository

import network.ApiClient
import com.nordevio.orderandpay.order.menu.model.MenuAvailabilityResponse
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import session.AppSession
import settings.NNSettingsUrl
import timber.log.Timber

/** The menu of the selected pub, from the menu service. */
object MenuRepository {
    /** Whether the selected pub takes orders now (`MenuAvailabilityURL`); null without a pub or on failure. */
    suspend fun checkMenuAvailability(): MenuAvailabilityResponse? = get(
        NNSettingsUrl("MenuAvailabilityURL"), MenuAvailabilityResponse::class.java
    )

    /**
     * Downloads the selected pub's menu (`GetMenuURL`) as its newest unfiltered menu; the answer is
     * the menu's update time, or null when the download failed.
     */
    suspend fun downloadMenuForUpdate(): Long? =
        downloadMenu()?.let {
            AppSession.updatedUnfilteredMenu = it
            it.menuLastUpdated
        }

    /** The selected pub's menu (`GetMenuURL`); null without a pub or on failure. */
    suspend fun downloadMenu(): TopLevelMenu? = get(NNSettingsUrl("GetMenuURL"), TopLevelMenu::class.java)

    /** GETs [url] with `{VENUEID}` set to the selected pub and reads the answer as [type]. */
    internal suspend fun <T> get(url: String, type: Class<T>): T? {
        val venueId = AppSession.selectedPub?.venueId ?: return null
        return withContext(Dispatchers.IO) {
            try {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url.replace("{VENUEID}", venueId.toString())).build()).execute().use {
                    if (it.isSuccessful) Mapper.get().readValue(it.body.bytes(), type) else null
                }
            } catch (e: Exception) {
                Timber.w(e, "menu request failed: %s", url)
                null
            }
        }
    }
}
