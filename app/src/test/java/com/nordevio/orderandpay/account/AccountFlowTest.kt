/*
 * Drives the account screens hosted in MoreActivity against the stub server: a failed and then
 * successful sign-in, a profile email update (also with an expired session), saving account
 * details, and signing out. Each test opens MoreActivity on an action string through more(). It
 * then works through the visible texts with Screens.click or through view ids, and it waits on
 * texts or on AccountManager state because server calls finish asynchronously. Tests that need a
 * signed-in user call AccountManager.login directly and wait for its success callback first. A
 * fresh server is started before each test and stopped after it.
 */
package com.nordevio.orderandpay.account

import account.AccountManager
import android.app.AlertDialog
import android.widget.EditText
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.more.MoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import stubserver.StubServer

/** The account screens More hosts, against the stub server's accounts (orderapp-accounts.json: ann@example.com). */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * Assigned in setUp before each test and stopped in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Builds MoreActivity from the action intent and runs it through create, start and resume.
     */
    private fun more(action: String) =
        Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(RuntimeEnvironment.getApplication(), action)).setup().get()

    private fun signIn(more: MoreActivity, email: String, password: String) {
        // The sign-in form appears only after navigating, so the email field must be shown before
        // any text is entered.
        Screens.waitFor { more.findViewById<EditText>(R.id.sign_in_email_edit)?.isShown == true }
        more.findViewById<EditText>(R.id.sign_in_email_edit).setText(email)
        more.findViewById<EditText>(R.id.sign_in_password_text_input).setText(password)
        more.findViewById<android.view.View>(R.id.sign_in_cta).performClick()
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndTheRightOneSignsIn() {
        val more = more("NN4MWS::GOTO_MORE")
        Screens.click(more, "Sign in or register")
        Screens.click(more, "Sign in")
        signIn(more, "ann@example.com", "wrong")
        // The refusal's dialog, the app's (with its message view), not another the start may still show.
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(R.id.dialog_message) != null }
        // Taken again after the wait, when it is the app's dialog with the message view.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("The email address or password is incorrect.", dialog.findViewById<android.widget.TextView>(R.id.dialog_message).text)
        // Dismissed before the second attempt, so the form is usable again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // A refused sign-in leaves no current user.
        assertNull(AccountManager.user())

        // Same form, now with the stub account's right password.
        signIn(more, "ann@example.com", "Secret123")
        // Signed in from More, the list shows again with the account's rows.
        Screens.waitFor { "Sign out" in Screens.texts(more) }
        assertEquals("Ann", AccountManager.user()?.firstName)
    }

    /** Signed in as Ann, My profile from More: the new email typed twice and updated. */
    private fun updateEmailInMyProfile(newEmail: String, sessionToken: String? = null): MoreActivity {
        var signedIn = false
        // Signs in without the UI; the first lambda marks success, and the wait below depends on
        // it.
        AccountManager.login("ann@example.com", "Secret123", true, false, { signedIn = true }, {})
        Screens.waitFor { signedIn }
        // Written after login, so the stored token replaces the one the sign-in saved and the
        // update goes out with a token the server does not know.
        sessionToken?.let { PreferenceStore.putString("sessionToken", it) }
        val more = more("NN4MWS::GOTO_MORE")
        Screens.click(more, "My profile")
        // The profile's email is filled in asynchronously; text is entered only once it shows.
        Screens.waitFor { "ann@example.com" in Screens.texts(more) }
        more.findViewById<EditText>(R.id.h).setText(newEmail)
        more.findViewById<EditText>(R.id.c).setText(newEmail)
        more.findViewById<android.view.View>(R.id.j).performClick()
        return more
    }

    @Test
    fun myProfileShowsTheEmailAndUpdatesIt() {
        val more = updateEmailInMyProfile("ann.new@example.com")
        Screens.waitFor { "Your email address has been updated." in Screens.texts(more) }
        assertEquals("ann.new@example.com", AccountManager.user()?.email)
    }

    @Test
    fun anExpiredSessionSignsInAgainWithTheSavedCredentialsAndTheUpdateIsRetried() {
        // The server knows no such session, as after it has expired: it refuses the update with SESSION_EXPIRED.
        val more = updateEmailInMyProfile("ann.renewed@example.com", sessionToken = "expired")
        // Success here means the update was retried after signing in again with the saved
        // credentials.
        Screens.waitFor { "Your email address has been updated." in Screens.texts(more) }
        assertEquals("ann.renewed@example.com", AccountManager.user()?.email)
    }

    @Test
    fun savingAccountDetailsChangesTheUser() {
        var signedIn = false
        AccountManager.login("ann@example.com", "Secret123", true, false, { signedIn = true }, {})
        Screens.waitFor { signedIn }
        val more = more("NN4MWS::GOTO_MORE")
        Screens.click(more, "Account details")
        // The served form is filled from the user.
        Screens.waitFor { field(more, "{FIRST_NAME}")?.fieldValue == "Ann" }
        assertEquals("ann@example.com", field(more, "{CONFIRM_EMAIL}")?.fieldValue)
        // Changes only the first name; the other served fields keep their values.
        field(more, "{FIRST_NAME}")!!.editText.setText("Annie")
        Screens.click(more, "Save changes")
        Screens.waitFor { "Your details have been updated." in Screens.texts(more) }
        assertEquals("Annie", AccountManager.user()?.firstName)
    }

    /**
     * Finds a form row by its placeholder tag; as? gives null when no view has the tag or the view
     * is not a FieldEntry.
     */
    private fun field(more: MoreActivity, formField: String) =
        more.window.decorView.findViewWithTag<android.view.View>(formField) as? com.nordevio.orderandpay.base.forms.FieldEntry

    @Test
    fun signingOutClearsTheUser() {
        var signedIn = false
        AccountManager.login("ann@example.com", "Secret123", true, false, { signedIn = true }, {})
        Screens.waitFor { signedIn }
        val more = more("NN4MWS::GOTO_MORE")
        // Clicked by its visible text, which exists only while signed in.
        Screens.click(more, "Sign out")
        Screens.waitFor { "You have signed out." in Screens.texts(more) }
        assertNull(AccountManager.user())
        // Signing out also clears the stored password, not only the in-memory user.
        assertNull(PreferenceStore.getString("password"))
        // The row list is rebuilt without the signed-in row.
        assertFalse("Sign out" in Screens.texts(more))
    }
}
