package webclient

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import fb.AppActionManager
import webactions.WebViewActionListener

/**
 * Reports a page's loading to [listener]; a link to an app action (`NN4MWS::…`) runs the action, a
 * link that is not a web page (`tel:`, `mailto:` …) opens in another app, a web link loads here.
 */
class CallbackWebViewClient(private val listener: WebViewActionListener) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = listener.showProgressLoader()

    override fun onPageFinished(view: WebView?, url: String?) = listener.hideProgressLoader()

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        return when {
            url.substringBefore(AppActionManager.SEPARATOR) in listOf("NN4MWS", "NN4MNN") -> true.also { listener.performUrlAction(url) }
            url.startsWith("http://") || url.startsWith("https://") -> false
            else -> true.also { listener.launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
}
