package com.nordevio.orderandpay.signin

import account.AccountManager
import android.view.View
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

    private fun field(more: MoreActivity, formField: String): FieldEntry? =
        more.window.decorView.findViewWithTag<View>(formField) as? FieldEntry

    @Test
    fun theResetLinksNewPasswordSignsIn() {
        val more = Robolectric.buildActivity(MoreActivity::class.java,
            MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_RESET_PASSWORD::ann@example.com")).setup().get()
        Screens.click(more, "Send the email again")
        Screens.waitFor { server.mailTo("ann@example.com") != null }
        val temporary = server.mailTo("ann@example.com").substringAfterLast(' ')

        mapOf("{TEMPORARY_PASSWORD}" to temporary, "{PASSWORD}" to "NewSecret7", "{CONFIRM_PASSWORD}" to "NewSecret7").forEach { (f, v) ->
            field(more, f)!!.editText.setText(v)
        }
        Screens.click(more, "Set new password")
        // Signed in with the new password, More shows again with the account's rows.
        Screens.waitFor { "Sign out" in Screens.texts(more) }

        AccountManager.logout {}
        var signedIn: String? = null
        AccountManager.login("ann@example.com", "NewSecret7", false, false, { signedIn = it.email }, {})
        Screens.waitFor { signedIn != null }
        assertEquals("ann@example.com", signedIn)
    }
}
