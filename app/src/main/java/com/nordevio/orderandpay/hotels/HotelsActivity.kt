/*
 * Shows the hotels web page in a WebView, or a fallback screen with a retry button when the
 * "HotelsFeatureIsActive" setting is off. onCreate must first resolve the URL, taking a non-blank
 * intent extra or else the "HotelsURL" setting, because the WebView setup reads it. The WebView's
 * client passes loader, action-URL and intent requests back to this activity. The retry button
 * runs the same WebView setup again.
 */
package com.nordevio.orderandpay.hotels

import analytics.Tracker
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityHotelsBinding
import extensions.viewBinding
import extensions.gone
import extensions.show
import mvp.ActivityView
import mvp.BasePresenter
import mvp.LoaderView
import settings.SettingsStrings
import webactions.WebViewActionListener
import webclient.CallbackWebViewClient
import webview.WebViewConfigurator

class HotelsActivity : WSActivity<ActivityView, LoaderView<ActivityView>>() {

    private val binding by viewBinding(ActivityHotelsBinding::inflate)

    /**
     * Stays empty until onCreate resolves it, so setHotelsWebview must not run before that step.
     */
    private var url: String = ""

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"

        /**
         * A null url puts a null extra, so onCreate falls back to the settings URL.
         */
        fun createIntent(context: Context, url: String? = null): Intent {
            return Intent(context, HotelsActivity::class.java)
                .putExtra(EXTRA_URL, url)
        }
    }

    override fun createPresenter(): BasePresenter<ActivityView> {
        return BasePresenter()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // A missing, empty or blank extra such as "  " fails the takeIf check, and the "HotelsURL"
        // setting is used instead.
        url = intent.getStringExtra(EXTRA_URL)
            ?.takeIf { it.isNotBlank() }
            ?: SettingsStrings.NNSettingsUrl("HotelsURL")

        setToolbarTitle(SettingsStrings.NNSettingsString("HotelsViewTitle"))

        if (SettingsStrings.NNSettingsBool("HotelsFeatureIsActive")) {
            setHotelsWebview()
        } else {
            setContingencyLayout()
        }
    }

    /**
     * Fills the fallback texts from settings, shows that group and removes the WebView from the
     * layout.
     */
    private fun setContingencyLayout() {
        binding.hotelsNotAvailableTitle.text = SettingsStrings.NNSettingsString("HotelsContingencyTitle")
        binding.hotelsNotAvailableDescription.text = SettingsStrings.NNSettingsString("HotelsContingencyDescription")
        binding.hotelsNotAvailableButton.text = SettingsStrings.NNSettingsString("HotelsContingencyButtonText")
        binding.hotelsNotAvailableButton.setOnClickListener(RetryClickListener())

        binding.hotelsNotAvailableLayoutGroup.show()
        binding.hotelsWebview.gone()
    }

    private fun setHotelsWebview() {
        binding
            .hotelsWebview
            .apply {
                WebViewConfigurator.configure(this, "HotelsWebViewConfig")

                // The anonymous listener forwards the client's callbacks to this activity's
                // loader, action handling and startActivity.
                webViewClient = CallbackWebViewClient(object : WebViewActionListener {
                    override fun showProgressLoader() = this@HotelsActivity.showLoader()
                    override fun hideProgressLoader() = this@HotelsActivity.hideLoader()
                    override fun performUrlAction(actionUrl: String) = this@HotelsActivity.performAction(actionUrl)
                    override fun launchIntent(intent: Intent) = startActivity(intent)
                })

                // Loading comes after the client is assigned, so the first page's events reach the
                // listener above.
                loadUrl(this@HotelsActivity.url)
                show()
            }

        // Hides the fallback group, since this method is also the retry path.
        binding.hotelsNotAvailableLayoutGroup.gone()

        //Analytics
        Tracker.trackWebUrl("HotelsActivity", url)
    }

    /**
     * Retries without checking the feature flag again.
     */
    inner class RetryClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            setHotelsWebview() //reload the webview
            binding.hotelsNotAvailableLayoutGroup.gone()
        }
    }
}
