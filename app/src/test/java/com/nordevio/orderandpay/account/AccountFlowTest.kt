package com.nordevio.orderandpay.account

import account.AccountManager
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.more.MoreActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.PreferenceStore
import stubserver.StubServer

/** The account screens More hosts, against the stub server's accounts (orderapp-accounts.json: ann@example.com). */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    private fun more(action: String) =
        Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(RuntimeEnvironment.getApplication(), action)).setup().get()

    @Test
    fun signingOutClearsTheUser() {
        var signedIn = false
        AccountManager.login("ann@example.com", "Secret123", true, false, { signedIn = true }, {})
        Screens.waitFor { signedIn }
        val more = more("NN4MWS::GOTO_MORE")
        Screens.click(more, "Sign out")
        Screens.waitFor { "You have signed out." in Screens.texts(more) }
        assertNull(AccountManager.user())
        assertNull(PreferenceStore.getString("password"))
        assertFalse("Sign out" in Screens.texts(more))
    }
}
