/*
 * Exercises the order history against the stub server. placeOrder creates a basket and pays for it
 * with two JSON POSTs, the way checkout does, so the server holds a real order for an email.
 * history opens More and taps through to the history activity. The first test mixes that server
 * order with one inserted straight into the local database, then walks the year and month groups,
 * the order detail, the receipt web view, the PDF shared by email and the reorder into the basket
 * and table selection. The other tests cover the pub tab split and recreating the activity.
 */
package com.nordevio.orderandpay.orderhistory

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.basket.model.OrderedFrom
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.more.MoreActivity
import com.nordevio.orderandpay.news.ShadowPdfRenderer
import com.nordevio.orderandpay.order.menu.MenuActivity
import com.nordevio.orderandpay.order.tables.TableSelectionActivity
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import pdfadapter.PdfPagerAdapter
import preferences.PreferenceStore
import session.AppSession
import session.ProductRules
import stubserver.StubServer
import venues.VenueRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale

/** More's order history row: the placed order by year and month, its lines, its receipt and its reorder. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class OrderHistoryFlowTest {
    private lateinit var server: StubServer
    /**
     * A getter, so each use reads the application of the running test rather than one captured at
     * construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = Screens.startServer()
    }

    @After
    fun tearDown() = Screens.stop(server)

    /**
     * A synchronous POST with a JSON body; the reply is parsed whole, and use closes the response
     * even if parsing throws.
     */
    private fun post(path: String, body: String): JSONObject = OkHttpClient().newCall(
        Request.Builder().url(server.url() + path).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { JSONObject(it.body.string()) }

    /** Two double classic burgers at [venueId]'s (The Red Lion's) table 3, priced and paid by card as the checkout does. */
    private fun placeOrder(email: String, venueId: Long = 101) {
        // One basket line of quantity 2 at table 3; basketId and braintreeToken are read from this
        // reply for the checkout call.
        val basket = post("/orderapp/basket/$venueId", """{"tableNumber": 3, "lines": [{"ingredientId": 101, "quantity": 2, "portionTypeId": 2}]}""")
        // The nonce wraps the basket's client token in JSON, Base64url-encoded after a fixed
        // prefix, so it is built from the token returned just above.
        val nonce = "tokencc_" + Base64.getUrlEncoder().encodeToString("""{"clientToken": "${basket.getString("braintreeToken")}"}""".toByteArray())
        post("/orderapp/checkout", """{"basketId": "${basket.getString("basketId")}", "nonce": "$nonce", "paymentType": "Card", "email": "$email"}""")
    }

    private fun history(): OrderHistoryActivity {
        // setup() takes the activity through create, start and resume, so its rows can be tapped
        // at once.
        val more = Robolectric.buildActivity(MoreActivity::class.java, MoreActivity.createIntent(context, "NN4MWS::GOTO_MORE")).setup().get()
        Screens.click(more, "Order history")
        return Screens.next(more, OrderHistoryActivity::class.java)
    }

    @Test
    fun aPlacedOrderShowsUnderItsMonthWithItsLinesReceiptAndReorder() {
        placeOrder("guest@example.com")
        PreferenceStore.putString("email", "guest@example.com")
        // An older order kept on this device alone.
        runBlocking {
            // Inserted with a timestamp in an earlier year, so the list gets a second year group
            // that starts collapsed.
            WSDatabase.access.orderHistoryDao().insert(listOf(DatabaseOrder(
                SimpleDateFormat("yyyy-MM-dd", Locale.UK).parse("2024-03-15")!!.time, 101, "[]", "PayPal", 5.2, 7, "guest@example.com", "1", null
            )))
        }
        val history = history()
        val now = Date()
        // The newest year is open: its month and the order; the older year shut until tapped.
        Screens.waitFor { Screens.texts(history).containsAll(listOf(SimpleDateFormat("yyyy", Locale.UK).format(now), SimpleDateFormat("MMMM", Locale.UK).format(now), "The Red Lion", "2024")) }
        // The older row's month stays hidden until its year header is tapped.
        assertFalse("March" in Screens.texts(history))
        Screens.click(history, "2024")
        Screens.waitFor { "March" in Screens.texts(history) }

        Screens.click(history, "The Red Lion")
        // The line, two doubles, and the total.
        Screens.waitFor { Screens.texts(history).containsAll(listOf("Classic burger", "2", "Card", "Total")) && Screens.texts(history).count { it == "£30.40" } == 2 }

        Screens.click(history, "View receipt")
        Screens.waitFor {
            // The receipt is loaded into the web view as HTML data; the shadow records the last
            // such load, so its text can be searched.
            history.findViewById<WebView>(R.id.receipt_web_view)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }?.contains("2 x Classic burger 30.40") == true
        }
        // Email: the server's PDF of the receipt, downloaded and shared.
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf")
        // Registers an activity for a PDF ACTION_SEND in Robolectric's package manager, so the
        // share intent has a target to resolve.
        shadowOf(context.packageManager).addResolveInfoForIntent(send, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "mail"; name = "mail.Send" }
        })
        Screens.click(history, "Email")
        var chooser: Intent? = null
        // The started activity is a chooser; its EXTRA_INTENT holds the send intent, which carries
        // the file's Uri in EXTRA_STREAM.
        Screens.waitFor { shadowOf(history).nextStartedActivity?.also { chooser = it } != null }
        @Suppress("DEPRECATION")
        val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is found in the cache's receipts folder by the Uri's last segment, so the
        // shared Uri must end with the stored file's name.
        val pdf = File(File(context.cacheDir, "receipts"), uri.lastPathSegment!!)
        // Opening the file through the pager adapter, under the PDF renderer shadow, checks that
        // the download is a readable one-page PDF.
        assertEquals(1, PdfPagerAdapter(context, pdf.path).count)

        // Reorder: the lines into the pub's basket, a table, then the menu.
        history.onBackPressed()
        Screens.click(history, "Reorder")
        val tables = Screens.next(history, TableSelectionActivity::class.java)
        Screens.click(tables, "Table 3")
        Screens.click(tables, "Confirm table")
        Screens.next(tables, MenuActivity::class.java)
        assertEquals(101L, AppSession.selectedPub?.venueId)
        assertEquals(3, AppSession.selectedTable?.tableNumber)
        // single() fails unless the basket has exactly one line; that line must keep quantity 2
        // and portion 2 from the placed order and be tagged as ordered from history.
        val line = ProductRules.currentBasket.single()
        assertTrue(line.product.displayName == "Classic burger" && line.quantity == 2 && line.preferences?.portion?.id == 2L && line.orderedFrom == OrderedFrom.ORDER_HISTORY)
    }

    @Test
    fun withAPubSelectedItsTabHasItsOrdersAloneAndTheOtherTabAll() {
        // This order's email differs only in letter case, yet the All pubs tab must still list its
        // pub below.
        placeOrder("Guest@Example.com")
        placeOrder("guest@example.com", 4021) // The Ship: a pub with a high id
        placeOrder("guest@example.com", 5012) // The Harp: a pub in euros
        PreferenceStore.putString("email", "guest@example.com")
        // Venues are loaded first, so the selected pub can be taken from AppSession.venues.
        runBlocking { VenueRepository.getVenues() }
        AppSession.selectedPub = AppSession.venues.first { it.name == "The Crown" }
        val history = history()
        // The selected pub's tab shows the empty message, since every placed order was at another
        // pub.
        Screens.waitFor { Screens.texts(history).containsAll(listOf("The Crown", "All pubs", "You have no orders yet.")) }
        assertFalse("The Red Lion" in Screens.texts(history))
        history.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        Screens.waitFor { Screens.texts(history).containsAll(listOf("The Red Lion", "The Ship", "The Harp")) }
        // An order's detail is priced in its pub's currency, not the selected pub's: the line and the total.
        Screens.click(history, "The Harp")
        // Two euro amounts: the line and the total of that pub's order.
        Screens.waitFor { Screens.texts(history).count { it == "€30.40" } == 2 }
    }

    @Test
    fun turnedTheHistoryShowsOnceAndBackStillClosesIt() {
        // recreate() straight after setup acts like a turn of the screen; a second copy of the
        // fragment would leave two back stack entries and need two backs to close.
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java).setup().recreate().get()
        Screens.waitFor { history.supportFragmentManager.fragments.isNotEmpty() }
        assertEquals(1, history.supportFragmentManager.backStackEntryCount)
        history.onBackPressed()
        assertTrue(history.isFinishing)
    }
}
