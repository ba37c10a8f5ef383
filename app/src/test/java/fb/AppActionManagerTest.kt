/*
 * Checks that AppActionManager.runAction starts the screen an action string names, carrying the
 * extras that screen reads, and that an unknown action starts nothing and returns false. Each
 * started() call takes the next intent started from the test activity, so every call consumes one.
 */
package fb

import android.app.Activity
import android.app.Application
import com.nordevio.orderandpay.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The router hands each screen the action's parts as its createIntent reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppActionManagerTest {
    /**
     * A plain Activity under a plain Application serves only as the launcher whose started intents
     * are inspected.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun started() = shadowOf(activity).nextStartedActivity

    @Test
    fun anActionReachesItsScreenWithTheExtrasItsCreateIntentReads() {
        assertTrue(AppActionManager().runAction(activity, "NN4MWS::GOTO_ONBOARDING_TUTORIAL"))
        started().let {
            assertEquals(TutorialActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("ONBOARDING_TUTORIAL", false))
        }
        // The action is accepted without the prefix too.
        assertTrue(AppActionManager().runAction(activity, "GOTO_ONBOARDING_TUTORIAL"))
        assertTrue(started().getBooleanExtra("ONBOARDING_TUTORIAL", false))
        assertTrue(AppActionManager().runAction(activity, "NN4MWS::GOTO_TUTORIAL"))
        // Reading with a default of true proves the flag is present and false, not just missing.
        assertFalse(started().getBooleanExtra("ONBOARDING_TUTORIAL", true))
    }

    @Test
    fun anUnknownActionOpensNothing() {
        assertFalse(AppActionManager().isAction("NN4MWS::GOTO_NOWHERE::1"))
        assertFalse(AppActionManager().runAction(activity, "NN4MWS::GOTO_NOWHERE::1"))
        // Null means no intent was started.
        assertNull(started())
    }
}
