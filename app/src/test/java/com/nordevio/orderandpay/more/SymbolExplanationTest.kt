package com.nordevio.orderandpay.more

import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.more.fragments.SymbolExplanationFragment
import moremenu.BaseMorePresenter
import moremenu.BaseMoreView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The More screen's symbol key (its More screen, MoreActivity, is not in the build yet: a plain one stands in). */
@RunWith(RobolectricTestRunner::class)
class SymbolExplanationTest {
    class MoreScreen : BaseMoreActivity<BaseMoreView, BaseMorePresenter<BaseMoreView>>() {
        override fun createPresenter() = BaseMorePresenter<BaseMoreView>()
    }

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    @Test
    fun theSymbolKeyExplainsTheMenusSymbols() {
        val more = Robolectric.buildActivity(MoreScreen::class.java).setup().get()
        Screens.click(more, "What the symbols mean")
        Screens.waitFor { more.supportFragmentManager.fragments.any { it is SymbolExplanationFragment } }
        Screens.waitFor { Screens.texts(more).containsAll(listOf("Food", "Vegetarian", "No meat or fish.", "Drinks", "18+")) }
        more.onBackPressed()
        assertTrue(more.supportFragmentManager.fragments.none { it is SymbolExplanationFragment })
    }
}
