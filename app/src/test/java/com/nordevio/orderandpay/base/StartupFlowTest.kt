/*
 * Drives the app from its launcher intent against a fresh stub server for each test. It follows
 * each started activity with Screens.next and checks visible texts, stored preferences and web
 * view loads. The tests cover first-run onboarding, the terms page and its link, and the hand-off
 * to the tutorial. They also cover a second run going to the pub selection, the privacy policy
 * screen and the required-update dialog. Preferences set at the top of a test decide which of
 * these paths startup takes.
 */
package com.nordevio.orderandpay.base

import android.app.AlertDialog
import com.cyrolor.framework.nnviews.activity.NNGooglePolicyActivity
import com.nordevio.orderandpay.onboarding.OnboardingActivity
import com.nordevio.orderandpay.tutorial.TutorialActivity
import com.nordevio.orderandpay.webview.BaseWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import stubserver.StubServer

/** The order app from its launcher against the stub server: startup, onboarding, tutorial. */
@RunWith(RobolectricTestRunner::class)
class StartupFlowTest {
    /**
     * Set in setUp; Screens.stop also clears EventBus's default instance so the next test's
     * application registers afresh.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Without skipOthers, the first activity the launcher starts must be onboarding, or next
     * throws.
     */
    private fun onboarding() = Screens.next(Screens.launch(), OnboardingActivity::class.java)

    @Test
    fun firstRunReachesOnboarding() {
        val onboarding = onboarding()
        assertTrue(Screens.texts(onboarding).contains("Before you start"))
    }

    @Test
    fun untickedTermsKeepTheUserOnTheTermsPage() {
        val onboarding = onboarding()
        // Proceeding with neither box ticked.
        onboarding.binding.activityOnboardingTerms.proceedButton.performClick()
        val texts = Screens.texts(onboarding)
        assertTrue(texts.contains("Please accept the terms of use and the privacy policy to continue."))
        assertTrue(texts.contains("Before you start"))
        // No activity was started, so the user is still on the terms page.
        assertNull(shadowOf(onboarding).nextStartedActivity)
    }

    @Test
    fun theTermsLinkOpensTheServedPageInTheApp() {
        val onboarding = onboarding()
        onboarding.binding.activityOnboardingTerms.termsLink.performClick()
        val page = Screens.next(onboarding, BaseWebViewActivity::class.java)
        // The shadow web view records the URL it was asked to load; it does not render it.
        val url = shadowOf(page.binding.webView).lastLoadedUrl
        assertEquals(server.url() + "/orderapp/terms.html", url)
        assertTrue(page.binding.webView.settings.javaScriptEnabled)
        // The page itself is fetched over HTTP from the stub server to check that it is the terms.
        assertTrue(java.net.URL(url).readText().contains("<h1>Terms of use</h1>"))
    }

    @Test
    fun finishingOnboardingReachesTheTutorial() {
        val onboarding = onboarding()
        with(onboarding.binding) {
            // Both terms and privacy are ticked before proceeding, then the secondary button
            // passes the next two pages.
            activityOnboardingTerms.termsCheckbox.performClick()
            activityOnboardingTerms.privacyCheckbox.performClick()
            activityOnboardingTerms.proceedButton.performClick()
            assertTrue(Screens.texts(onboarding).contains("Find pubs near you"))
            onboardingSecondaryButton.performClick()
            assertTrue(Screens.texts(onboarding).contains("Stay in the loop"))
            onboardingSecondaryButton.performClick()
        }
        val tutorial = Screens.next(onboarding, TutorialActivity::class.java)
        assertTrue(PreferenceStore.getBoolean("onboardingComplete", false))
        assertTrue(tutorial.intent.getBooleanExtra("ONBOARDING_TUTORIAL", false))
        // Polled, as the tutorial's texts are not in place right after it resumes.
        Screens.waitFor { Screens.texts(tutorial).contains("Order from your table") }
    }

    @Test
    fun secondRunSkipsOnboarding() {
        // Marking a past run and finished onboarding makes startup skip onboarding.
        PreferenceStore.putBoolean("firstRun", false)
        PreferenceStore.putBoolean("onboardingComplete", true)
        val start = Screens.launch()
        // Once startup has finished, its started intents are drained. nextStartedActivity gives
        // the most recent first, so the list runs from last started to first.
        Screens.waitFor { start.isFinishing }
        // The pub selection (GOTO_PUB_SELECTION) is started last, over the homescreen.
        assertEquals(
            listOf("com.nordevio.orderandpay.finder.FinderActivity", "com.nordevio.orderandpay.homescreen.HomescreenActivity"),
            generateSequence { shadowOf(start).nextStartedActivity?.component?.className }.toList()
        )
        // Venue names as served by the stub server, in their served order.
        assertEquals(listOf("The Red Lion", "The Crown", "The Ship", "The Harp"), AppSession.venues.map { it.name })
    }

    @Test
    fun aFirstStartShowsTheGooglePolicyAndDecliningClosesTheApp() {
        // Screens.startServer stored this flag as true; removing it is what makes this launch open
        // the policy screen.
        PreferenceStore.remove("IsGooglePrivacyAcceptanceRequired")
        val start = Screens.launch()
        val policy = Screens.next(start, NNGooglePolicyActivity::class.java)
        // The policy arrives as HTML passed through loadDataWithBaseURL, and the test waits until
        // that call carries the heading.
        Screens.waitFor { shadowOf(policy.binding.webView).lastLoadDataWithBaseURL?.data?.contains("Privacy and data") == true }
        assertTrue(Screens.texts(policy).containsAll(listOf("Privacy and data", "Accept and continue")))
        // The accept button starts disabled.
        assertFalse(policy.binding.button.isEnabled)
        policy.onBackPressedDispatcher.onBackPressed()
        assertTrue(policy.isFinishing)
        // Robolectric does not pass results back by itself, so the policy's result code is handed
        // to the startup screen, which then finishes.
        shadowOf(start).receiveResult(policy.intent, shadowOf(policy).resultCode, null)
        assertTrue(start.isFinishing)
        assertFalse(PreferenceStore.getBoolean("IsGooglePrivacyAcceptanceRequired", false))
    }

    @Test
    fun versionAnswerThreeShowsTheRequiredUpdateDialog() {
        val context = RuntimeEnvironment.getApplication()
        // The installed version name is set on Robolectric's package info before launch, so
        // startup sees 0.9.0.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "0.9.0"
        Screens.launch()
        // Polled, since the dialog appears only after startup's checks have run.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Update required", shadowOf(dialog).title)
    }
}
