/*
 * Drives the password reset screens of MoreActivity against the stub server, reached either
 * straight from an action string or through sign-in's forgotten-password path. Both tests end in
 * one shared helper. It reads the temporary password from the mail the server recorded, fills the
 * three reset fields and submits them. It then signs out and logs in again through AccountManager,
 * so the new password itself is what gets checked.
 */
package com.nordevio.orderandpay.signin

import account.AccountManager
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.base.forms.FieldEntry
import com.nordevio.orderandpay.more.MoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** The reset link (GOTO_RESET_PASSWORD::<email>): the temporary password mailed, then a new password that signs in. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * Form fields are found by view tag, and the tags are the same placeholder keys used in the
     * map below; the result is null when no view carries the tag or it is not a FieldEntry.
     */
    private fun field(more: MoreActivity, formField: String): FieldEntry? =
        more.window.decorView.findViewWithTag<View>(formField) as? FieldEntry

    @Test
    fun theResetLinksNewPasswordSignsIn() {
        val more = Robolectric.buildActivity(MoreActivity::class.java,
            MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_RESET_PASSWORD::ann@example.com")).setup().get()
        // Requests the mail that the shared helper then waits for.
        Screens.click(more, "Send the email again")
        setsTheMailedPasswordsNewOneThatSignsIn(more)
    }

    /** Sign in → "forgotten password" → the email: the sent mail's dialog leads on to the reset. */
    @Test
    fun theForgottenPasswordsMailLeadsOnToTheReset() {
        val more = Robolectric.buildActivity(MoreActivity::class.java,
            MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_SIGN_IN")).setup().get()
        Screens.click(more, "Forgotten your password?")
        Screens.waitFor { more.findViewById<EditText>(R.id.forgotten_password_email_edit) != null }
        more.findViewById<EditText>(R.id.forgotten_password_email_edit).setText("ann@example.com")
        Screens.click(more, "Send reset email")
        Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.waitFor { "Set new password" in Screens.texts(more) }
        setsTheMailedPasswordsNewOneThatSignsIn(more)
    }

    private fun setsTheMailedPasswordsNewOneThatSignsIn(more: MoreActivity) {
        Screens.waitFor { server.mailTo("ann@example.com") != null }
        // The temporary password is taken as the mail's last space-separated word; a body with no
        // space would be used whole.
        val temporary = server.mailTo("ann@example.com").substringAfterLast(' ')

        // Keys are the FieldEntry tags; both new-password fields get the same value.
        mapOf("{TEMPORARY_PASSWORD}" to temporary, "{PASSWORD}" to "NewSecret7", "{CONFIRM_PASSWORD}" to "NewSecret7").forEach { (f, v) ->
            field(more, f)!!.editText.setText(v)
        }
        Screens.click(more, "Set new password")
        // Signed in with the new password, More shows again with the account's rows.
        Screens.waitFor { "Sign out" in Screens.texts(more) }

        // Signing out first means the login below must succeed on the new password rather than on
        // the session left by the reset.
        AccountManager.logout {}
        var signedIn: String? = null
        // Only the success callback records the email, so a rejected login leaves signedIn null.
        AccountManager.login("ann@example.com", "NewSecret7", false, false, { signedIn = it.email }, {})
        Screens.waitFor { signedIn != null }
        assertEquals("ann@example.com", signedIn)
    }
}
