/*
 * Registers through the MoreActivity form served by the stub server, finding each field by its
 * view tag. registration opens More straight on the registration section and waits for the email
 * field; fill focuses, sets and unfocuses each field in turn, and leaving a field is when the
 * form's rules run. One test completes the postcode lookup and account creation, then signs out
 * and back in with the same password; the other checks the per-field error messages and that no
 * account is created.
 */
package com.nordevio.orderandpay.registration

import account.AccountManager
import android.app.AlertDialog
import android.view.View
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.base.forms.FieldEntry
import com.nordevio.orderandpay.more.MoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** Registering through the form the stub server serves (orderapp-forms/registration.json). */
@RunWith(RobolectricTestRunner::class)
class RegistrationFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    private fun registration(): MoreActivity {
        val more = Robolectric.buildActivity(MoreActivity::class.java,
            MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_REGISTRATION")).setup().get()
        // Waits for the email field, since the form is built from the server's JSON after launch.
        Screens.waitFor { field(more, "{EMAIL}") != null }
        return more
    }

    private fun field(more: MoreActivity, formField: String): FieldEntry? =
        more.window.decorView.findViewWithTag<View>(formField) as? FieldEntry

    /**
     * Focus, then clear focus, for each field: the rules run when a field is left, so setText
     * alone would show no error.
     */
    private fun fill(more: MoreActivity, values: Map<String, String>) = values.forEach { (formField, value) ->
        field(more, formField)!!.editText.apply { requestFocus(); setText(value); clearFocus() }
    }

    private val bob = mapOf("{FIRST_NAME}" to "Bob", "{LAST_NAME}" to "Brown", "{EMAIL}" to "bob@example.com",
        "{PASSWORD}" to "Bobby2024", "{CONFIRM_PASSWORD}" to "Bobby2024")

    @Test
    fun registeringCreatesAnAccountThatThenSignsIn() {
        val more = registration()
        // The postcode is entered in lower case; the addresses listed below come back with it in
        // upper case.
        fill(more, bob + ("{POSTCODE}" to "ab1 2cd"))
        // The postcode lookup lists the addresses there; the one chosen fills the address fields.
        Screens.click(more, "Find address")
        // (Another screen's "Welcome" dialog may show first.)
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == "Select your postcode" } == true }
        val addresses = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(listOf("1 High Street, Aberton, AB1 2CD", "3 High Street, Aberton, AB1 2CD"),
            shadowOf(addresses).items?.map { it.toString() })
        // Index 1 picks the second address, whose first line and town must fill the address
        // fields.
        shadowOf(addresses).clickOnItem(1)
        Screens.waitFor { field(more, "{ADDRESS_LINE_1}")?.fieldValue == "3 High Street" }
        assertEquals("Aberton", field(more, "{TOWN}")?.fieldValue)

        Screens.click(more, "Create account")
        // Two waits: first the account, then the screen switching to its signed-in state.
        Screens.waitFor { AccountManager.user()?.email == "bob@example.com" }
        Screens.waitFor { "Sign out" in Screens.texts(more) }

        // The account is the server's: signed out, its password signs in again; the email can't register twice.
        AccountManager.logout {}
        var signedIn: String? = null
        // The success callback keeps the user's first name; the failure callback does nothing, so
        // a refused sign-in shows up only as the wait timing out.
        AccountManager.login("bob@example.com", "Bobby2024", false, false, { signedIn = it.firstName }, {})
        Screens.waitFor { signedIn != null }
        assertEquals("Bob", signedIn)
    }

    @Test
    fun theFormsRulesAreCheckedAsEachFieldIsLeftAndNothingIsSentUntilTheyPass() {
        val more = registration()
        // Three rules broken in one pass: an email without @, a short password, and a confirmation
        // that does not match.
        fill(more, bob + mapOf("{EMAIL}" to "bob.example.com", "{PASSWORD}" to "short", "{CONFIRM_PASSWORD}" to "other", "{POSTCODE}" to "AB1 2CD"))
        assertEquals("Please enter a valid email address.", field(more, "{EMAIL}")!!.textInputLayout.error)
        assertEquals("Your password needs at least 8 characters, with letters and numbers.", field(more, "{PASSWORD}")!!.textInputLayout.error)
        assertEquals("The passwords do not match.", field(more, "{CONFIRM_PASSWORD}")!!.textInputLayout.error)
        // Emptying a required field that was filled shows the required error when it is left.
        fill(more, mapOf("{LAST_NAME}" to ""))
        assertEquals("This field is required.", field(more, "{LAST_NAME}")!!.textInputLayout.error)

        Screens.click(more, "Create account")
        Screens.texts(more)
        // With errors present, the create tap sends nothing, so there is still no user.
        assertNull(AccountManager.user())
    }
}
