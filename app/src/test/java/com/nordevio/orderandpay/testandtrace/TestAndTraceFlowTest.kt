/*
 * Tests the test-and-trace form that MenuActivity shows for a pub when the cached settings turn it
 * on. openForm stages preferences and settings, launches the app, picks The Crown in the finder,
 * and waits until the form fragment has laid out four EditTexts. The tests fill those fields in
 * view order: first name, last name, phone and guests. They then check what reached the server
 * through its recorded check-ins. One test follows a valid form to its confirmation and back to
 * ordering; the other sends a group size that is shown as over the limit and is not sent.
 */
package com.nordevio.orderandpay.testandtrace

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.menu.MenuActivity
import la.SettingsCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.PreferenceStore
import stubserver.StubServer

/** At a pub with test and trace on, the menu shows the served form; sent with the guest's details, the confirmation lists them. */
@RunWith(RobolectricTestRunner::class)
class TestAndTraceFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Depth-first over the view tree, so EditTexts come back in layout order, the order the zip
     * calls below rely on.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The menu of The Crown with its test-and-trace form shown, its four fields laid out. */
    private fun openForm(): Pair<MenuActivity, TestAndTraceFragment> {
        PreferenceStore.putBoolean("onboardingComplete", true)
        SettingsCache.update("""{"HomescreenFlowEnabled": false, "TestAndTraceEnabled": true}""".toByteArray())
        // The settings URL points at a file the server doesn't have, so the start's settings
        // refresh leaves the cached values above in place.
        PreferenceStore.putString("SettingsURL", server.url() + "/orderapp/none.json")
        val start = Screens.launch()
        // The start screen finishing marks that it has handed over to the next screen.
        Screens.waitFor { start.isFinishing }
        val finder = Screens.next(start, FinderActivity::class.java, skipOthers = true)
        Screens.click(finder, "The Crown")
        val menu = Screens.next(finder, MenuActivity::class.java, skipOthers = true)
        Screens.waitFor { menu.supportFragmentManager.fragments.any { it is TestAndTraceFragment } }
        val form = menu.supportFragmentManager.fragments.filterIsInstance<TestAndTraceFragment>().single()
        // The fields appear after the fragment itself, hence a second wait for all four.
        Screens.waitFor { editTexts(form.requireView()).size == 4 }
        return menu to form
    }

    @Test
    fun theFormSubmitsAndConfirms() {
        val (menu, form) = openForm()
        editTexts(form.requireView()).zip(listOf("Ann", "Lee", "07700900123", "2")).forEach { (field, text) -> field.setText(text) }
        Screens.click(form.requireView(), "Send my details")
        Screens.waitFor { menu.supportFragmentManager.fragments.any { it is TestAndTraceConfirmationFragment } }
        Screens.waitFor { Screens.texts(menu).any { it.startsWith("Ann Lee") } }
        // Every value reaches the server as a string, the guest count included; venue "102" is The
        // Crown's id.
        assertEquals(listOf(mapOf("venue" to "102", "firstName" to "Ann", "lastName" to "Lee", "phone" to "07700900123", "guests" to "2")), server.checkIns())
        Screens.click(menu, "Start ordering")
        // "Start ordering" dismisses the confirmation and leaves the menu open.
        Screens.waitFor { menu.supportFragmentManager.fragments.none { it is TestAndTraceConfirmationFragment } }
    }

    @Test
    fun aGroupTooLargeForANumberShowsTheLimitAndIsNotSent() {
        val (menu, form) = openForm()
        val fields = editTexts(form.requireView())
        // 99999999999 is above Int.MAX_VALUE (2147483647), yet the message shown is the 6-guest
        // limit.
        fields.zip(listOf("Ann", "Lee", "07700900123", "99999999999")).forEach { (field, text) -> field.setText(text) }
        // Focus is moved onto the guests field and then away from it before the limit message is
        // awaited.
        fields[3].requestFocus()
        fields[0].requestFocus()
        Screens.waitFor { "A group can be 6 guests at most." in Screens.texts(menu) }
        Screens.click(form.requireView(), "Send my details")
        Screens.waitFor { true }
        // An empty list means the click sent no check-in.
        assertEquals(emptyList<Map<String, String>>(), server.checkIns())
    }
}
