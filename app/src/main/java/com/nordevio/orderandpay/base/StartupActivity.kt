/*
 * Runs the launch screen: it drops duplicate launcher starts, stores an employee discount token
 * from a deep link, and waits for policy consent. It then plays a splash animation while settings
 * may download. Two flags decide when the root check runs: one is set by the splash timer and the
 * other by settings events from the EventBus. The root check leads to onboarding, or to startApp,
 * which turns push extras into an action and runs a chain of navigation actions. Events arrive
 * only between onStart and onStop.
 */
package com.nordevio.orderandpay.base

import analytics.Analytics
import analytics.Tracker
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import androidx.lifecycle.lifecycleScope
import com.cyrolor.framework.nnviews.activity.NNGooglePolicyActivity
import com.cyrolor.framework.nnviews.activity.NNStartupActivity
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.ActivityStartupBinding
import dialogs.DialogBuilder
import extensions.orFalse
import j9.FilterManager
import kotlinx.coroutines.launch
import settings.SettingsStrings
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import preferences.PreferenceStore
import ea.PushManager
import security.RootChecker
import wc.MenuUpdateScheduler
import wc.StockJobScheduler
import settings.SettingsDownloadFailedEvent
import settings.SettingsDownloadedEvent
import settings.SettingsManager
import timber.log.Timber
import tracking.ActivityTracker
import utils.ViewUtils
import venues.VenueRepository
import versioncheck.VersionChecker

@Suppress("TooManyFunctions")
open class StartupActivity : NNStartupActivity() {

    /**
     * Set by either settings event, success or failure; the splash callback reads it to decide
     * whether the root check can run yet.
     */
    private var settingsDownloaded = false
    /**
     * Becomes true only after the splash delay has passed; until then settings events just record
     * that they arrived.
     */
    private var isActive = false
    /**
     * Read once when the activity is created; only the onboarding path of proceedToNextScreen
     * writes firstRun as false.
     */
    private var isFirstRun = PreferenceStore.getBoolean("firstRun", true)
    private val binding by ViewUtils.viewBinding(this, ActivityStartupBinding::inflate)

    override fun beginStartup() {
        // A launcher intent that does not start a new task is a duplicate launch on top of the running app
        if (!isTaskRoot &&
            intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true &&
            Intent.ACTION_MAIN == intent?.action) {

            Timber.d(null as Throwable?, "You just got affected by an Android bug from 2009, attempting to fix it")
            finish()
            return
        }

        val discountLink = intent.dataString
        if (discountLink?.startsWith("appscheme://APPHOST::APPLY_EMPLOYEE_DISCOUNT").orFalse()) {
            val fullLink = intent.dataString ?: ""
            try {
                val query = fullLink.removePrefix("appscheme://").split("::").toTypedArray()
                val base64 = query[2].split(".").toTypedArray()
                val jwtPayload = String(Base64.decode(base64[1].replace('-', '+').replace('_', '/'), 0))
                val loginEmail = JSONObject(jwtPayload)
                // The email is stored only after "sub" is read, so a link with too few parts, bad
                // Base64 or JSON without "sub" throws before any preference is written.
                PreferenceStore.putString("staffEmail", loginEmail.getString("sub"))
                PreferenceStore.putString("staffDiscountPayload", query[2])
                PreferenceStore.putBoolean("showStaffDiscountUI", true)
            } catch (e: Exception) {
                Timber.i("Couldn't decode JWT payload")
            }

            // If an app task is already running below, the token is kept and this extra instance
            // closes.
            if (!isTaskRoot) {
                finish()
                return
            }
        }

        // The Google policy is shown until it has been accepted once; NNStartupActivity takes its result.
        if (!PreferenceStore.getBoolean("IsGooglePrivacyAcceptanceRequired", false)) {
            startActivityForResult(Intent(this, NNGooglePolicyActivity::class.java), CONSENT_REQUEST)
            return
        }
        initStartupDefaults()
    }

    override fun continueStartup() {
        // beginStartup may already have called finish, and then no animation or timer starts.
        if (isFinishing) return

        binding.animationView.playAnimation()

        val display = Handler(Looper.getMainLooper())

        display.postDelayed(
            {
                isActive = true
                // On first run a settings event must arrive as well, and whichever comes later of
                // the timer and that event calls checkRootedDevice. On later runs the timer alone
                // moves on.
                if (settingsDownloaded || !isFirstRun) {
                    checkRootedDevice()
                }
            },
            SettingsStrings.NNSettingsInt("StartupSplashTimer", 1500)
                .toLong()
        )
    }

    override fun initStartupDefaults() {
        if (isFirstRun) {
            // This request is what later posts the downloaded or failed event handled below.
            SettingsManager.getInstance().updateSettingsFromServer()
        }

        PreferenceStore.putLong("timeoutTimer", 0L)
        VersionChecker.checkVersion(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(binding.root)

        ActivityTracker.setActiveActivity(this)

        super.onCreate(savedInstanceState)
    }

    @Subscribe
    fun onSettingsDownloadFailedEvent(event: SettingsDownloadFailedEvent) {
        Analytics.logEvent("Failed Settings Download Event", mutableMapOf())

        // A failure still counts as done, so startup is not blocked; unlike the success handler,
        // it moves on even when this is not the first run.
        settingsDownloaded = true

        if (isActive) {
            checkRootedDevice()
        }
    }

    @Subscribe
    fun onSettingsDownloadedEvent(event: SettingsDownloadedEvent) {
        settingsDownloaded = true

        // On later runs the splash timer already moves on by itself, so only a first run lets this
        // event trigger the check.
        if (isActive && isFirstRun) {
            checkRootedDevice()
        }
    }

    override fun onStart() {
        super.onStart()

        // Registered only while started, so settings events posted while the activity is stopped
        // are not received here.
        EventBus.getDefault().register(this)

        PushManager.refreshRegistration(false)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun runUpdate() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(SettingsStrings.NNSettingsUrl("GooglePlayStoreMarketDetails"))
        )

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "Failed launching play store")
        }
    }

    private fun checkRootedDevice() {
        val rootChecker = RootChecker(context = this)

        if (rootChecker.isRooted()) {
            val dialog = DialogBuilder(context = this)

            dialog.setTitle(SettingsStrings.NNSettingsString("RootedDeviceDialogTitle"))
            dialog.setMessage(SettingsStrings.NNSettingsString("RootedDeviceDialogMessage"))
            // The dialog can't be dismissed, so its button is the only way on; rooted and
            // non-rooted devices both reach proceedToNextScreen.
            dialog.setCancelable(false)
            dialog.titleTextView?.typeface = ViewUtils.font(context = this, fontId = R.font.avalon_demi)
            dialog.messageTextView.typeface = ViewUtils.font(context = this, fontId = R.font.avalon_book)

            dialog.setPositiveButton(SettingsStrings.NNSettingsString("RootedDeviceDialogButtonText")) {
                proceedToNextScreen()
            }

            ViewUtils.safeShow(dialog.create())

            return
        }

        proceedToNextScreen()
    }

    private fun proceedToNextScreen() {
        if (StockJobScheduler.isStockLevelServiceRunning()) {
            StockJobScheduler.stopStockService()
        }

        if (MenuUpdateScheduler.isMenuUpdatedAtServiceRunning()) {
            MenuUpdateScheduler.stopMenuUpdateService()
        }

        FilterManager.getInstance().addFilter("pubSelected", false.toString())

        if (!PreferenceStore.getBoolean("onboardingComplete", false)) {
            ViewUtils.runAction(context = this, action = "GOTO_ONBOARDING")

            // If the user never takes this path, the next launch still counts as a first run.
            PreferenceStore.putBoolean("firstRun", false)

            finish()
        } else {
            startApp()
        }
    }

    open fun startApp() {
        val pushData = intent?.getStringExtra("message") ?: ""
        val pushId = intent?.getStringExtra("id") ?: ""
        val landingPage = if (SettingsStrings.NNSettingsBool("HomescreenFlowEnabled")) {
            "GOTO_HOME"
        } else {
            "GOTO_ORDER_LANDING"
        }
        var action = intent?.getStringExtra("data") ?: ""

        // if no action has been sent, then it defaults the notification type to straight to inbox
        if (action.isEmpty() && (pushId.isNotEmpty() || pushData.isNotEmpty())){
                action = "GOTO_INBOX"
        }

        // Example: extras with id "7" and no "data" give action "GOTO_INBOX", so trackPushLaunch
        // gets ("7", "GOTO_INBOX"); with no extras nothing is tracked.
        if (pushId.isNotEmpty() || pushData.isNotEmpty() || action.isNotEmpty()) {
            Tracker.trackPushLaunch(pushId, action)
        }

        // Venues load first, then the landing page and pub selection actions run in that order,
        // then any push action, and the activity finishes last.
        lifecycleScope.launch {
            VenueRepository.getVenues()
            ViewUtils.runAction(context = this@StartupActivity, action = landingPage)
            ViewUtils.runAction(context = this@StartupActivity, action = "GOTO_PUB_SELECTION")
            // Actions containing "GOTO_MENU_SEARCH" are tracked above but not run here.
            if(action.isNotEmpty() && !action.contains("GOTO_MENU_SEARCH")){
                ViewUtils.runAction(context = this@StartupActivity, action = action)
            }
            finish()
        }
    }

    companion object {
        const val NONE = 0
    }
}
