/*
 * Tests the More screen in two ways. One reaches it from the homescreen drawer, opens the symbol
 * key and runs a web address action. The other builds MoreActivity straight from createIntent with
 * the GOTO_MORE action and checks that "Sign out" appears only after an email is in
 * PreferenceStore. setUp starts the server and marks first run and onboarding as done; tearDown
 * stops the server.
 */
package com.nordevio.orderandpay.more

import android.widget.TextView
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.more.fragments.SymbolExplanationFragment
import com.nordevio.orderandpay.webview.BaseWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceStore
import stubserver.StubServer

/** The More screen from the drawer, its rows from the setting MoreMenu. */
@RunWith(RobolectricTestRunner::class)
class MoreFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
        PreferenceStore.putBoolean("firstRun", false)
        PreferenceStore.putBoolean("onboardingComplete", true)
    }

    @After
    fun tearDown() = Screens.stop(server)

    @Test
    fun theDrawersMoreRowOpensTheListWhoseRowRunsItsAction() {
        val home = Screens.launch().let { start ->
            Screens.next(start, FinderActivity::class.java)
            Screens.next(start, HomescreenActivity::class.java)
        }
        home.drawerLayout.openDrawer(android.view.Gravity.START, false)
        (0 until home.drawerContent.childCount).map { home.drawerContent.getChildAt(it) as TextView }.first { it.text == "More" }.performClick()
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888))
        // MoreActivity is only started once the drawer has slid shut; drawing the window moves the
        // slide on.
        Screens.waitFor { Screens.texts(home); home.window.decorView.draw(canvas); !home.drawerLayout.isDrawerOpen(android.view.Gravity.START) }

        val more = Screens.next(home, MoreActivity::class.java)
        Screens.click(more, "What the symbols mean")
        // The symbol key opens as a fragment inside the same activity, not as a new screen.
        Screens.waitFor { more.supportFragmentManager.fragments.any { it is SymbolExplanationFragment } }
        // A row whose action is a web address opens it in the app's web page screen, as a drawer row does.
        more.performAction(server.url() + "/orderapp/terms.html")
        // The address is served by the stub server, and performAction is called directly rather
        // than through a row tap.
        assertEquals(BaseWebViewActivity::class.java.name, shadowOf(more).nextStartedActivity?.component?.className)
    }

    @Test
    fun accountRowsShowOnlyWithAnEmailStored() {
        val context = RuntimeEnvironment.getApplication()
        val signedOut = Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(context, "NN4MWS::GOTO_MORE")).setup().get()
        // Waiting for a known row first means the list has loaded, so the absence of "Sign out" is
        // a real check.
        Screens.waitFor { "What the symbols mean" in Screens.texts(signedOut) }
        assertFalse("Sign out" in Screens.texts(signedOut))

        PreferenceStore.putString("email", "ann@example.com")
        // A second activity is built after the email is stored; the first is not reused.
        val signedIn = Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(context, "NN4MWS::GOTO_MORE")).setup().get()
        Screens.waitFor { "What the symbols mean" in Screens.texts(signedIn) }
        assertTrue("Sign out" in Screens.texts(signedIn))
    }
}
