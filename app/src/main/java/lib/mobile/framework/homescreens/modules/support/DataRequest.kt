/*
 * Collects a module's request settings in a builder whose public fields Java callers set, then
 * passes them to RequestBuilder when go() is called.
 */
package lib.mobile.framework.homescreens.modules.support

import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import lib.mobile.framework.network.listeners.ErrorListener
import lib.mobile.framework.network.listeners.ResponseListener
import requests.RequestBuilder

/** A modular module's data request: a GET of [type] kept for [Builder.expirationMilli] ms. */
object DataRequest {
    @JvmStatic
    fun <T> init(type: Class<T>) = Builder(type)

    class Builder<T>(private val type: Class<T>) {
        // Empty until set, and go() passes it on unchanged.
        @JvmField var url: String = ""
        @JvmField var responseListener: ResponseListener<T>? = null
        @JvmField var errorListener: ErrorListener? = null
        @JvmField var module: HomescreenLayout.HomescreenModule? = null
        // Passed to RequestBuilder.cache as it is, and 0 when the caller sets nothing.
        @JvmField var expirationMilli: Long = 0

        fun go() {
            // The listeners are read when an answer arrives, not when go() runs, so a listener
            // that is still null simply drops that answer.
            RequestBuilder.init(type).url(url).cache(expirationMilli)
                .listener { data: T -> responseListener?.onResponse(data) }
                .errorListener { e: Throwable -> errorListener?.onErrorResponse(e) }
                .go()
        }
    }
}
