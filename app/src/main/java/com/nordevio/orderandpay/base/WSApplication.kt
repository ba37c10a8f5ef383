/*
 * Sets up the application at startup and reacts to app-wide events delivered on the default
 * EventBus. init registers this instance so its @Subscribe handlers receive events about the app
 * going to background or foreground, analytics ID changes and settings. Those handlers stop or
 * restart the stock and menu schedulers and post PlaceholderValuesEvent maps of token to value.
 * They also copy IDs into the crash logger. onCreate configures the shared Jackson mapper and
 * starts the tracker, and coroutines launched here run in a MainScope context.
 */
package com.nordevio.orderandpay.base

import android.content.Context
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.cyrolor.morelyticssdk.Morelytics
import da.ObjectMapperProvider
import ea.PushManager
import analytics.Tracker
import fb.AppActionManager
import g9.DebugLogger
import app.AppContext
import h9.AppEvents
import ha.RemoteMessageManager
import i9.ActionManager
import app.AppLifecycle
import ia.PlaceholderValuesEvent
import j9.FilterManager
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import settings.SettingsDownloadedEvent
import ka.SettingsInitialisedEvent
import settings.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import settings.NNSettingsBool
import settings.NNSettingsString
import la.SettingsCache
import n9.CredentialStore
import account.AccountManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import logging.CrashLogger
import p9.DeviceInfo
import preferences.PreferenceStore
import sb.ModuleInitializer
import tb.FavouritesManager
import ua.MorelyticsDeviceIdUpdateEvent
import ua.MorelyticsSessionIdUpdateEvent
import repository.MenuRepository
import wc.MenuUpdateScheduler
import wc.StockJobScheduler
import session.AppSession

open class WSApplication : AppContext(), CoroutineScope {

    /**
     * Given to DebugLogger as a provider, so the session, device ID and push status are read each
     * time invoke runs rather than fixed at init.
     */
    private object SessionStatusProvider : () -> String {
        override fun invoke() = """
                Morelytics Session: ${Tracker.sessionId()}
                Morelytics Device ID: ${Tracker.deviceId()}
                Push notification status: ${PushManager.pushStatus()} 
        """.trimIndent()
    }

    /**
     * Passed as onLogout when settings force a logout, and ignores the string it receives.
     */
    private object LogoutCallback : (String) -> Unit {
        override fun invoke(p1: String) {
            // no-op
        }
    }

    /**
     * Builds a new AppActionManager on every call rather than returning a cached one.
     */
    override fun getActionManager(): ActionManager = AppActionManager()

    override fun init() {
        // Without this registration none of the @Subscribe methods in this class are called.
        EventBus.getDefault().register(this)
        // On first run, pick up an e-mail address stored in the "prefs" file if available.
        val emailAddress =
            if (PreferenceStore.getBoolean("firstRun", true)) getSharedPreferences(
                "prefs",
                Context.MODE_PRIVATE
            ).getString(
                "EmailAddress", ""
            ) ?: ""
            else ""

        SettingsCache.init()
        SettingsManager.getInstance().init()
        // Store the e-mail address on first run.
        if (PreferenceStore.getBoolean("firstRun", true)) {
            PreferenceStore.putString("email", emailAddress)
        }

        AppLifecycle.setDelegateInstance(actionManager)
        ModuleInitializer.init(this)
        DebugLogger.init(
            "WS",
            DebugLogger.Mode.ROTATE,
            SessionStatusProvider
        )
    }

    @Subscribe
    fun onAppEnteredBackground(event: AppEvents.EnteredBackground) {
        StockJobScheduler.stopStockService()
        MenuUpdateScheduler.stopMenuUpdateService()
        // Saves the time of going to background in whole seconds, truncating milliseconds; e.g.
        // 12,345 ms is stored as 12.
        PreferenceStore.putLong("timeoutTimer", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))
    }

    @Subscribe
    fun onAppEnteredForeground(event: AppEvents.EnteredForeground) {
        RemoteMessageManager.getInstance().retrieveRemoteMessages()
        // Remote messages are fetched on every foreground event, but the stock and menu jobs
        // restart only when the session has a menu.
        if (AppSession.hasMenu()) {
            StockJobScheduler.runMenuStockLevelJobService()
            MenuUpdateScheduler.runMenuUpdatedAtJobService()
            // Runs as a coroutine on the main dispatcher from coroutineContext, so this handler
            // returns without waiting for the availability check.
            launch { MenuRepository.checkMenuAvailability() }
        }
    }

    override fun onCreate() {
        super.onCreate()
        ObjectMapperProvider.get().registerKotlinModule()
        // With this feature a JSON null for a primitive field raises a deserialization error
        // instead of becoming 0 or false.
        ObjectMapperProvider.get().configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, true)
        FavouritesManager.getFavouriteProducts()
        Tracker.init(this)
    }

    @Subscribe
    fun onMorelyticsDeviceIdUpdateEvent(event: MorelyticsDeviceIdUpdateEvent) {
        // Ensure the registration API uses our updated ID.
        PushManager.refreshRegistration(true)
        // Sets both device tokens to the tracker's ID, whereas onSettingsInitialisedEvent sets
        // them from DeviceInfo, so the event handled later posts the later values.
        EventBus.getDefault().post(
            PlaceholderValuesEvent().apply {
                put("{DEVICEID}", Tracker.deviceId())
                put("{MLDEVICEID}", Tracker.deviceId())
            }
        )
        CrashLogger.setUserId(Tracker.deviceId())
        CrashLogger.setString("deviceId", Tracker.deviceId())
    }

    @Subscribe
    fun onMorelyticsSessionIdUpdateEvent(event: MorelyticsSessionIdUpdateEvent) {
        EventBus.getDefault().post(
            PlaceholderValuesEvent().apply {
                put("{MLSESSIONID}", event.sessionId)
            }
        )
        CrashLogger.setString("sessionId", event.sessionId)

        // The venue update is tracked only when a pub is selected and it has a venueId; otherwise
        // the ?. chain skips it.
        AppSession.selectedPub?.venueId?.let {
            Tracker.trackVenueUpdate(it)
        }
    }

    @Subscribe
    open fun onSettingsDownloadedEvent(event: SettingsDownloadedEvent) {
        // The same journey-tracking preference is also saved in onSettingsInitialisedEvent, so it
        // follows whichever settings were applied most recently.
        Morelytics.savePreferences(mapOf(
            "journey_tracking_switch" to NNSettingsBool("DisableMorelyticsJT")
        ))

        // A user with a stored password is logged out when vaulted payments are not enabled.
        if (!AccountManager.isVaultedPaymentsEnabled && CredentialStore.passwordExists()) {
            AccountManager.logout(onLogout = LogoutCallback)
        }
    }

    @Subscribe
    open fun onSettingsInitialisedEvent(event: SettingsInitialisedEvent) {
        EventBus.getDefault().post(
            PlaceholderValuesEvent().apply {
                put("{MLAPIKEY}", NNSettingsString("MorelyticsApiKey"))
                put("{DEVICEID}", DeviceInfo.getNNDeviceId())
                put("{MLDEVICEID}", DeviceInfo.getNNDeviceId())
                put("{APPVERSION}", SettingsManager.getInstance().getVersionNumber(3, '.'))
            }
        )
        // The filter value asks getVersionNumber for 2 parts, while {APPVERSION} above asks for 3.
        FilterManager.getInstance().addFilter("versions", SettingsManager.getInstance().getVersionNumber(2, '.'))
        Morelytics.savePreferences(mapOf(
            "journey_tracking_switch" to NNSettingsBool("DisableMorelyticsJT")
        ))
    }

    override val coroutineContext: CoroutineContext = MainScope().coroutineContext

    override fun updateSettings() = SettingsManager.getInstance().updateSettingsFromServer()

    override fun shouldInit(): Boolean = true
}
