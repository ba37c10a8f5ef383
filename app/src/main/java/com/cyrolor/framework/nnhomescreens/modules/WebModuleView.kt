/*
 * Shows module content as a web page loaded from dataUrl, with link handling inside the page taken
 * over by ModuleWebViewClient. retrieveData makes no request: it binds an empty WebData so that
 * bindData loads dataUrl, then shows the module. Link taps become module actions, email choosers
 * or the dialer, and resource errors hide the module.
 */
package com.cyrolor.framework.nnhomescreens.modules

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.nordevio.orderandpay.R
import da.WebData
import app.AppContext
import settings.LocalizedStrings

@SuppressLint("ViewConstructor")
open class WebModuleView(context: Context, dataBaseUrl: String, actionCallback : (action : String) -> Unit) : BaseModule<WebData>(context, dataBaseUrl, actionCallback) {
    /**
     * Looked up lazily because the init block that inflates the layout runs after this
     * declaration.
     */
    private val webView : WebView by lazy { findViewById(R.id.module_webview) }

    override fun retrieveData() {
        val data = WebData()
        bindData(data)
        showModule()
    }

    override fun bindData(moduleData: WebData): Boolean {
        // An empty URL, from a missing module or missing data, makes the bind fail without
        // loading.
        if (dataUrl.isEmpty()) {
            return false
        }

        webView.loadUrl(dataUrl)

        return true
    }

    inner class ModuleWebViewClient : WebViewClient() {

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Any resource error reported for the page hides the whole module.
            hideModule()
        }

        /**
         * Every branch returns true, so the WebView itself never follows a tapped link. Links
         * starting with NN4M, ignoring case, become module actions.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val url = request.url.toString()

            if (url.startsWith("NN4M", true)) {
                performAction(url)
                return true
            }
            else if (url.let(MailTo::isMailTo)) {

                val mailTo = MailTo.parse(url)

                val emailIntent = android.content.Intent(android.content.Intent.ACTION_SEND)
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.body)
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.subject)
                // CC is passed as a one-element array, or null when the link has none.
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, mailTo.cc?.let { arrayOf(it) })
                emailIntent.type = "message/rfc822"
                AppContext.context.startActivity(Intent.createChooser(emailIntent, LocalizedStrings.string("SendMailText", "Send email...")))
                return true
            } else if (url.startsWith("tel:")) {
                AppContext.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            }

            return true
        }
    }

    init {
        inflateLayout(R.layout.module_webview)

        webView.webViewClient = ModuleWebViewClient()
    }
}
