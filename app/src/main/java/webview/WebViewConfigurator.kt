/*
 * Copies each non-null field of a WebViewConfig, read from localized settings, onto a WebView's
 * settings.
 */
package webview

import android.webkit.WebView
import com.cyrolor.framework.nnviews.extensions.model.WebViewConfig
import settings.LocalizedStrings

/** Sets a web view up from the object setting [key] (a WebViewConfig); what it leaves out stays the web view's default. */
object WebViewConfigurator {
    fun configure(webView: WebView, key: String) {
        // A missing object setting falls back to a default-constructed WebViewConfig.
        val config = LocalizedStrings.`object`(key, WebViewConfig::class.java) ?: WebViewConfig()
        with(webView.settings) {
            config.useWideViewPort?.let { useWideViewPort = it }
            config.overviewMode?.let { loadWithOverviewMode = it }
            // One flag drives both zoom support and the built-in zoom controls; whether those
            // controls are drawn is set separately below.
            config.allowZoom?.let { setSupportZoom(it); builtInZoomControls = it }
            config.showZoomControls?.let { displayZoomControls = it }
            config.allowJavaScript?.let { javaScriptEnabled = it }
            config.useDomStorage?.let { domStorageEnabled = it }
            config.allowJavaScriptOpenWindows?.let { javaScriptCanOpenWindowsAutomatically = it }
            config.mixedContentMode?.let { mixedContentMode = it }
            config.userAgent?.let { userAgentString = it }
        }
        // The initial scale belongs to the WebView itself, not to its settings, so it is set
        // outside the block.
        config.initialScale?.let { webView.setInitialScale(it) }
    }
}
