/*
 * Shows the receipt of a past order in a WebView and lets the user print it or share it as a PDF.
 * When the view is created, the fragment shows a loader and asks the presenter for the receipt of
 * the order keyed by the stored timestamp. The presenter answers through showReceiptData with
 * HTML, or through showReceiptGeneratingError. The loader stays up until the WebView reports that
 * the page has finished. Print and email both pass the rendered WebView to ReceiptPdfCreator, and
 * email then offers the PDF's URI through a send chooser or falls back to an error dialog.
 */
package com.nordevio.orderandpay.orderhistory.receipt

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import session.EncodingConstants as WSConstants
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.databinding.ReceiptBinding
import utils.FragmentArgument as valueDelegate
import receipt.ReceiptPresenter
import receipt.ReceiptView
import settings.SettingsStrings
import extensions.orFalse
import webview.WebViewConfigurator

class OrderHistoryReceiptFragment: WSFragment<ReceiptBinding, ReceiptView, ReceiptPresenter>(), ReceiptView {

    companion object {
        /**
         * The timestamp is set through the property delegate after construction, so the fragment
         * keeps its no-argument constructor.
         */
        fun newInstance(timestamp: Long): OrderHistoryReceiptFragment = OrderHistoryReceiptFragment().apply {
            this.databaseOrderTimestamp = timestamp
        }
    }

    /**
     * Key of the order that is passed to the presenter. It is read in onViewCreated, so it must be
     * set through newInstance before the view exists.
     */
    private var databaseOrderTimestamp by valueDelegate<Long>()

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): ReceiptBinding = ReceiptBinding.inflate(layoutInflater, container, false)

    override fun createPresenter(): ReceiptPresenter = ReceiptPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This loader is hidden only by the onPageFinished callback that showReceiptData installs.
        showLoader(true)
        setToolbarTitle(SettingsStrings.NNSettingsString("OrderHistoryReceiptTitle"))
        // The result comes back through showReceiptData on success or showReceiptGeneratingError
        // on failure.
        presenter.getReceiptData(databaseOrderTimestamp)
    }

    override fun showReceiptData(html: String) {
        with(binding) {
            receiptWebView.apply {
                WebViewConfigurator.configure(this, "ReceiptWebViewConfig")
                // The client is set before loadDataWithBaseURL, so onPageFinished for this load
                // reaches it and hides the loader.
                setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        hideLoader()
                    }
                })
                // The HTML is loaded with no base URL and no history URL, and it is decoded as
                // UTF-8.
                loadDataWithBaseURL(null, html, "text/html", WSConstants.UTF_8, null)
            }

            printButton.apply {
                text = SettingsStrings.NNSettingsString("OrderHistoryReceiptPrintButton")
                setOnClickListener {
                    // The live WebView is passed, so the printed PDF matches what is on screen.
                    ReceiptPdfCreator.print(requireContext(), receiptWebView, getPdfName())
                }
            }
            emailButton.apply {
                text = SettingsStrings.NNSettingsString("OrderHistoryReceiptEmailButton")
                setOnClickListener {
                    // On success the created file's URI goes to shareReceipt. On failure the share
                    // error dialog is shown directly.
                    ReceiptPdfCreator.create(context, receiptWebView, getPdfName(), { uri -> shareReceipt(uri) }, { onShareError() })
                }
            }
        }
    }

    override fun showReceiptGeneratingError() {
        showDialog {
            setTitle(SettingsStrings.NNSettingsString("OrderHistoryReceiptFailedGeneratingTitle"))
            setMessage(SettingsStrings.NNSettingsString("OrderHistoryReceiptFailedGeneratingMessage"))
            setPositiveButton(SettingsStrings.NNSettingsString("OrderHistoryReceiptFailedGeneratingButtonTitle"))
        }
    }

    /**
     * The {TIMESTAMP} placeholder is filled with the current time, not the order timestamp, so
     * each print or share gets its own name: at 1700000000000 ms it becomes "1700000000000".
     */
    fun getPdfName(): String {
        return SettingsStrings.NNSettingsString("OrderHistoryReceiptPDFName", mapOf("{TIMESTAMP}" to System.currentTimeMillis().toString()))
    }

    private fun shareReceipt(uri: Uri) {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, SettingsStrings.NNSettingsString("OrderHistoryReceiptEmailSubject"))
        }
        // Only offer the chooser when some app can handle the PDF
        val canShare = activity?.packageManager?.queryIntentActivities(sendIntent, 0)?.isNotEmpty()
        // orFalse turns a null result, such as when there is no activity, into false, so the error
        // dialog is shown instead of the chooser.
        if (canShare.orFalse()) {
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    SettingsStrings.NNSettingsString("OrderHistoryReceiptEmailChooserTitle")
                )
            )
        } else {
            onShareError()
        }
    }

    private fun onShareError() {
        showDialog {
            setTitle(SettingsStrings.NNSettingsString("OrderHistoryReceiptShareErrorTitle"))
            setMessage(SettingsStrings.NNSettingsString("OrderHistoryReceiptShareErrorMessage"))
            setPositiveButton(SettingsStrings.NNSettingsString("OrderHistoryReceiptShareErrorButtonTitle"))
        }
    }
}
