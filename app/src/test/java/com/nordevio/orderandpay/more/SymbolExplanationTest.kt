package com.nordevio.orderandpay.more

import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.more.fragments.SymbolExplanationFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** The More screen's symbol key, opened by its action (as the router opens it). */
@RunWith(RobolectricTestRunner::class)
class SymbolExplanationTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    @Test
    fun theSymbolKeyExplainsTheMenusSymbols() {
        val intent = MoreActivity.createIntent(RuntimeEnvironment.getApplication(), "NN4MWS::GOTO_SYMBOL_EXPLANATION")
        val more = Robolectric.buildActivity(MoreActivity::class.java, intent).setup().get()
        Screens.waitFor { more.supportFragmentManager.fragments.any { it is SymbolExplanationFragment } }
        Screens.waitFor { Screens.texts(more).containsAll(listOf("Food", "Vegetarian", "No meat or fish.", "Drinks", "18+")) }
        // Opened straight at the key, with the list never open, back closes the screen.
        more.onBackPressed()
        assertTrue(more.isFinishing)
    }
}
