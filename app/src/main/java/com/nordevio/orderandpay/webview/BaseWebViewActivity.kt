/*
 * Shows the URL passed in the launch intent in a web view, with an optional toolbar title.
 * onCreate reads the URL and title extras, then sends the URL one of three ways: action URLs go to
 * performAction, PDF links go out in a view intent, and anything else loads in the web view. Web
 * view callbacks come back to this activity's loader, action and start methods. createIntent
 * writes the same extra keys that onCreate reads.
 */
package com.nordevio.orderandpay.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.nordevio.orderandpay.base.WSActivity
import analytics.Tracker
import extensions.isAction
import extensions.viewBinding
import extensions.orTrue
import settings.NNSettingsString
import settings.NNSettingsUrl
import webactions.WebViewActionListener
import webclient.CallbackWebViewClient
import webview.WebViewConfigurator
import mvp.ActivityView
import mvp.BasePresenter
import com.nordevio.orderandpay.databinding.ActivityWebviewBinding

class BaseWebViewActivity : WSActivity<ActivityView, BasePresenter<ActivityView>>() {

    val binding: ActivityWebviewBinding by viewBinding(ActivityWebviewBinding::inflate)

    /**
     * Stays empty until the URL extra is read, then holds the URL after NNSettingsUrl for routing
     * and tracking.
     */
    var currentUrl = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // Initialize the webView
        binding.webView.apply {
            WebViewConfigurator.configure(this, TAG)
            // The listener sends the client's loader, action and intent callbacks back to this
            // activity.
            webViewClient = CallbackWebViewClient(getActionListener())
        }

        // Load the given URL and display its title in the Toolbar
        intent.run {
            // orTrue turns a null result into true, so a missing, null or blank URL calls
            // finishActivity and returns from run, and nothing loads or is tracked.
            if (!hasExtra(EXTRA_URL) || getStringExtra(EXTRA_URL)?.isBlank().orTrue()) {
                finishActivity()
                return@run
            }
            getStringExtra(EXTRA_URL)?.let { currentUrl = it.NNSettingsUrl(it) }
            getStringExtra(EXTRA_TITLE)?.let { setToolbarTitle(it.NNSettingsString(it)) }
            when {
                // Returning here means action URLs are never tracked.
                currentUrl.isAction() -> {
                    performAction(currentUrl)
                    return@run
                }
                // The check is case-sensitive, so a link ending in ".PDF" loads in the web view
                // instead. Once the view intent starts, this screen is left.
                currentUrl.endsWith(".pdf") -> {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(currentUrl)
                    })
                    super.onBackPressed()
                }
                else -> binding.webView.loadUrl(currentUrl)
            }
            // Only PDF and web view loads reach this line.
            Tracker.trackWebUrl(BaseWebViewActivity::class.java.simpleName, currentUrl)
        }
    }

    override fun createPresenter() = BasePresenter<ActivityView>()

    /**
     * Each of the four callbacks calls the matching method on the activity.
     */
    private fun getActionListener() = object : WebViewActionListener {
        override fun showProgressLoader() = this@BaseWebViewActivity.showLoader()
        override fun hideProgressLoader() = this@BaseWebViewActivity.hideLoader()
        override fun performUrlAction(actionUrl: String) = this@BaseWebViewActivity.performAction(actionUrl)
        override fun launchIntent(intent: Intent) = this@BaseWebViewActivity.startActivity(intent)
    }

    companion object {
        private const val TAG = "BaseWebViewConfig"

        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * An empty default title is still stored as an extra, so onCreate passes "" to
         * setToolbarTitle rather than skipping it.
         */
        fun createIntent(context: Context, url: String, title: String = "") =
            Intent(context, BaseWebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }
    }
}
