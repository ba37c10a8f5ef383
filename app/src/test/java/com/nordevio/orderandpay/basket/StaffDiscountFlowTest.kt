/*
 * Opens the app through a staff-discount deep link, confirms the staff screen and prices The Red
 * Lion's bag through the stub server. bagAfterLink builds the link's token from an email and an
 * expiry, starts the startup screen with it and picks the pub. It then handles the staff screen
 * and the menu, which may start in either order, before adding product 101 and opening the bag.
 * Tests then look for the discount line, or, when the token has expired, for the refusal alert and
 * cleared preferences.
 */
package com.nordevio.orderandpay.basket

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.base.StartupActivity
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.staffdiscount.StaffDiscountActivity
import la.SettingsCache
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
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stubserver.StubServer
import utils.getMenuProduct
import java.util.Base64

/** The staff discount link opened, the staff email confirmed, then the bag priced by the stub server. */
@RunWith(RobolectricTestRunner::class)
class StaffDiscountFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** From the discount link for [email] (expiring at [exp], seconds), the staff screen confirmed, to The Red Lion's bag with a burger. */
    private fun bagAfterLink(email: String, exp: Long, claims: String = Base64.getEncoder().withoutPadding().encodeToString("""{"sub":"$email","exp":$exp}""".toByteArray())): BasketActivity {
        // Table selection and onboarding are marked done and the homescreen flow is switched off
        // in the cache. Settings are pointed at a path that brings no further settings, as
        // Screens.menuOf does.
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false}""".toByteArray())
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val context = RuntimeEnvironment.getApplication()
        // A copy of the launcher intent with the link as its data. The token has three
        // dot-separated parts, and only the middle one, the claims, varies by test.
        val link = Intent(context.packageManager.getLaunchIntentForPackage(context.packageName))
            .setData(Uri.parse("appscheme://APPHOST::APPLY_EMPLOYEE_DISCOUNT::e30.$claims.c2ln"))
        // Built directly, since Screens.launch starts the launcher intent without data.
        val start = Robolectric.buildActivity(StartupActivity::class.java, link).setup().get()
        Screens.waitFor { start.isFinishing }
        val finder = Screens.next(start, FinderActivity::class.java, skipOthers = true)
        Screens.click(finder, "The Red Lion")
        // Choosing the pub opens the staff screen and the menu, in either order.
        val started = mutableMapOf<String, Intent>()
        Screens.waitFor {
            // Each started intent is drained into a map keyed by class name until both screens are
            // seen, so their order does not matter.
            shadowOf(finder).nextStartedActivity?.let { started[it.component!!.className] = it }
            StaffDiscountActivity::class.java.name in started && MenuActivity::class.java.name in started
        }
        val staff = Robolectric.buildActivity(StaffDiscountActivity::class.java, started[StaffDiscountActivity::class.java.name]).setup().get()
        // The email is typed in upper case while the claims hold it in lower case, so the test
        // expects the match to ignore case.
        staff.binding.staffEmailEditText.setText(email.uppercase())
        staff.binding.termsCheckBox.performClick()
        staff.binding.basketCheckBox.performClick()
        staff.binding.continueButton.performClick()
        // Continuing with both boxes ticked closes the staff screen.
        assertTrue(staff.isFinishing)
        val menu = Robolectric.buildActivity(MenuActivity::class.java, started[MenuActivity::class.java.name]).setup().get()
        Screens.waitFor { getMenuProduct(101) != null }
        // Clears any basket saved for the pub by an earlier test, so the bag holds the single
        // burger.
        ProductRules.currentBasket.clear()
        menu.presenter.addToBasket(getMenuProduct(101)!!, {})
        shadowOf(menu).clickMenuItem(R.id.action_bag)
        return Screens.next(menu, BasketActivity::class.java, skipOthers = true)
    }

    @Test
    fun theStaffDiscountLinkAddsTheDiscountLine() {
        // Expiry in seconds, an hour from now.
        val bag = bagAfterLink("sam.staff@example.com", System.currentTimeMillis() / 1000 + 3600)
        // 25% off £9.50, rounded to the penny.
        Screens.waitFor { "£7.12" in Screens.texts(bag) }
        // £9.50 × 25% is £2.375, shown as -£2.38; £9.50 - £2.38 leaves £7.12.
        assertTrue(Screens.texts(bag).containsAll(listOf("Staff discount", "-£2.38")))
    }

    @Test
    fun aBase64urlPayloadAddsTheDiscountLine() {
        // JWTs are base64url: this payload's "Zoë" encodes with a '_'.
        val exp = System.currentTimeMillis() / 1000 + 3600
        val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"name":"Zoë","sub":"sam.staff@example.com","exp":$exp}""".toByteArray())
        val bag = bagAfterLink("sam.staff@example.com", exp, claims)
        Screens.waitFor { "£7.12" in Screens.texts(bag) }
    }

    @Test
    fun anExpiredLinkIsRefusedAndForgotten() {
        // Expired 60 seconds ago.
        val bag = bagAfterLink("sam.staff@example.com", System.currentTimeMillis() / 1000 - 60)
        fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf {
            it.isShowing && it.findViewById<TextView>(R.id.dialog_message)?.text == "Your staff discount could not be applied."
        }
        Screens.waitFor { alert() != null }
        // The stored payload is removed and the staff discount UI flag is off.
        assertEquals(null, PreferenceStore.getString("staffDiscountPayload"))
        assertFalse(PreferenceStore.getBoolean("showStaffDiscountUI", false))
        assertFalse("Staff discount" in Screens.texts(bag))
    }
}
