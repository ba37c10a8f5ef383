/*
 * Fetches an order's receipt page on the IO dispatcher and reports it to the view from the main
 * scope. The order is looked up by its timestamp, and its unique reference is put into two setting
 * URLs: the PDF one is stored on ReceiptPdfCreator and the page one is downloaded. A missing
 * order, an unsuccessful status or any exception all become null, which the view shows as an
 * error.
 */
package receipt

import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.orderhistory.receipt.ReceiptPdfCreator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.BasePresenter
import network.ApiClient
import okhttp3.Request
import settings.NNSettingsUrl
import timber.log.Timber

/**
 * The receipt of an order of the `order_history` table, which the server makes from its reference:
 * the page at `OrderHistoryReceiptURL`, its PDF at `OrderHistoryReceiptPDFURL` (for [ReceiptPdfCreator]).
 */
class ReceiptPresenter : BasePresenter<ReceiptView>(), CoroutineScope by MainScope() {

    fun getReceiptData(timestamp: Long) {
        launch {
            val html = withContext(Dispatchers.IO) {
                try {
                    val ref = WSDatabase.access.orderHistoryDao().getOrder(timestamp)?.uniqueRef ?: return@withContext null
                    // This is set before the page request, so the PDF address is already updated
                    // even when the page download then fails.
                    ReceiptPdfCreator.pdfUrl = NNSettingsUrl("OrderHistoryReceiptPDFURL").replace("{UNIQUE_REF}", ref.toString())
                    val url = NNSettingsUrl("OrderHistoryReceiptURL").replace("{UNIQUE_REF}", ref.toString())
                    ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                        // A non-2xx status gives null, handled like a thrown error; use closes the
                        // response in both cases.
                        if (it.isSuccessful) it.body.string() else null
                    }
                } catch (e: Exception) {
                    Timber.w(e, "receipt request failed")
                    null
                }
            }
            // The loader is hidden here only on the error path; on success that is left to
            // showReceiptData.
            if (html == null) {
                view?.hideLoader()
                view?.showReceiptGeneratingError()
            } else {
                view?.showReceiptData(html)
            }
        }
    }
}
