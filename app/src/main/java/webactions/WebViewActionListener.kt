package webactions

import android.content.Intent

/** What a web view's pages ask of their screen: the loader, an app action, another app. */
interface WebViewActionListener {
    fun showProgressLoader()
    fun hideProgressLoader()
    fun performUrlAction(actionUrl: String)
    fun launchIntent(intent: Intent)
}
