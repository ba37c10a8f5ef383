package com.nordevio.orderandpay.basket

import android.content.DialogInterface
import android.widget.TextView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stubserver.StubServer
import utils.getMenuProduct

/** From the launcher: products added on a pub's menu, then its bag, priced by the stub server. */
@RunWith(RobolectricTestRunner::class)
class BasketFlowTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /** The pub's menu, its basket holding one of each of [productIds], then the bag from the toolbar. */
    private fun bagAt(pub: String, vararg productIds: Long): BasketActivity {
        AppSession.hasViewedTableSelection = true
        PreferenceStore.putBoolean("onboardingComplete", true)
        val menu = Screens.menuOf(server, pub)
        Screens.waitFor { productIds.all { getMenuProduct(it) != null } }
        ProductRules.currentBasket.clear() // a basket saved for the pub by an earlier test
        productIds.forEach { menu.presenter.addToBasket(getMenuProduct(it)!!, {}) }
        shadowOf(menu).clickMenuItem(R.id.action_bag)
        return Screens.next(menu, BasketActivity::class.java, skipOthers = true)
    }

    @Test
    fun theBagShowsTheServersPricedLinesAndTotal() {
        val bag = bagAt("The Red Lion", 101, 104)
        Screens.waitFor { "£18.50" in Screens.texts(bag) }
        val texts = Screens.texts(bag)
        assertTrue(texts.containsAll(listOf("Classic burger", "£9.50", "Veggie burger", "£9.00", "Total")))

        // A line's quantity changed is priced again.
        Screens.click(bag, "+")
        Screens.waitFor { "£28.00" in Screens.texts(bag) }
        assertTrue("£19.00" in Screens.texts(bag))
        assertEquals(2, ProductRules.currentBasket.first().quantity)
    }

    @Test
    fun anOutOfStockLineComesBackAsTheBasketErrorAndIsRemoved() {
        // Fish and chips is out of stock at The Crown: a basket holding it is refused.
        val bag = bagAt("The Crown", 104, 102)
        fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf {
            it.isShowing && it.findViewById<TextView>(R.id.dialog_message)?.text?.contains("Fish and chips") == true
        }
        Screens.waitFor { dialog() != null }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.waitFor { "£9.00" in Screens.texts(bag) && "Fish and chips" !in Screens.texts(bag) }
        assertEquals(listOf(104L), ProductRules.currentBasket.map { it.product.productId })
    }
}
