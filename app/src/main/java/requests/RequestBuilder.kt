/*
 * The fluent setters collect state that go reads once. It tries three sources in order: the
 * in-memory cache shared by all builders, the managed file, then the network. Every outcome, cache
 * hits included, is posted to the main looper, so listeners never run on the caller's thread or
 * OkHttp's. deliver turns bytes into the requested type and sends a parse failure to the error
 * listener instead.
 */
package requests

import helpers.replaceTokens
import network.ApiClient
import android.os.Handler
import android.os.Looper
import json.Mapper
import lib.mobile.framework.network.listeners.ErrorListener
import lib.mobile.framework.network.listeners.ResponseListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * A GET of JSON parsed into [type] with the app's mapper, answered on the main thread:
 * `RequestBuilder.init(T::class.java).url(..).listener(..).errorListener(..).cache(ms).go()`.
 * With a cache time, an answer younger than that is served again without a request.
 */
class RequestBuilder<T> private constructor(private val type: Class<T>) {

    companion object {
        private val main = Handler(Looper.getMainLooper())
        /**
         * Keyed by the URL after token replacement; each value holds the time it was stored (ms)
         * and the raw body, which is parsed again on every hit.
         */
        private val cache = ConcurrentHashMap<String, Pair<Long, ByteArray>>()

        @JvmStatic
        fun <T> init(type: Class<T>) = RequestBuilder(type)
    }

    private var url = ""
    private val replacements = linkedMapOf<String, String>()
    private var cacheMillis = 0L
    private var managedFile: java.io.File? = null
    private var managedUpdated = -1L
    private var listener: ((Response?, T) -> Unit)? = null
    private var errorListener: ((Response?, Throwable) -> Unit)? = null

    fun url(url: String) = apply { this.url = url }

    /** A collection of the API, by its URL (`LocalizedStrings.apiCollection`). */
    fun collection(url: String) = url(url)

    /** Fills [token] in the URL with [value]. */
    fun replacement(token: String, value: String) = apply { replacements[token] = value }

    /**
     * The default of zero turns off both reading (an age below zero never occurs) and storing
     * answers in the cache.
     */
    fun cache(millis: Long) = apply { cacheMillis = millis }

    /**
     * Keeps the answer in the file at [path]: the copy there is served while it is not older than
     * [lastUpdated] (ms), else the answer is downloaded again, and the copy serves when that fails.
     */
    fun managed(path: String, lastUpdated: Long) = apply { managedFile = java.io.File(path); managedUpdated = lastUpdated }

    /**
     * Each overload wraps its listener into the two-argument form, and a later call replaces an
     * earlier one, so only the last listener set is called.
     */
    fun listener(listener: ResponseListener<T>) = apply { this.listener = { _, data -> listener.onResponse(data) } }

    fun listener(listener: (T) -> Unit) = apply { this.listener = { _, data -> listener(data) } }

    fun listener(listener: (Response?, T) -> Unit) = apply { this.listener = listener }

    fun errorListener(listener: ErrorListener) = apply { errorListener = { _, e -> listener.onErrorResponse(e) } }

    fun errorListener(listener: (Throwable) -> Unit) = apply { errorListener = { _, e -> listener(e) } }

    fun errorListener(listener: (Response?, Throwable) -> Unit) = apply { errorListener = listener }

    fun go() {
        val target = url.replaceTokens(replacements)
        val cached = cache[target]
        // For example, a body cached at 10000 with cacheMillis 5000 is served up to 14999 and
        // fetched again at 15000.
        if (cached != null && System.currentTimeMillis() - cached.first < cacheMillis) {
            main.post { deliver(null, cached.second) }
            return
        }
        val local = managedFile?.takeIf { it.isFile }
        // A file modified at or after lastUpdated counts as fresh. An older file is still kept in
        // local for the fallbacks below.
        if (local != null && local.lastModified() >= managedUpdated) {
            main.post { deliver(null, local.readBytes()) }
            return
        }
        // OkHttp rejects a malformed URL here with IllegalArgumentException, which is reported
        // with no response.
        val request = try {
            Request.Builder().url(target).build()
        } catch (e: IllegalArgumentException) {
            main.post { errorListener?.invoke(null, e) }
            return
        }
        ApiClient.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure falls back to the file copy, even a stale one, whenever that
                // file exists.
                main.post { if (local != null) deliver(null, local.readBytes()) else errorListener?.invoke(null, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on OkHttp's thread and the response is closed before posting,
                // so the Response later passed to listeners is already closed.
                val body = response.use { if (it.isSuccessful) it.body.bytes() else null }
                main.post {
                    if (body == null && local != null) {
                        deliver(response, local.readBytes())
                    } else if (body == null) {
                        errorListener?.invoke(response, IOException("HTTP ${response.code} for $target"))
                    } else {
                        // Only successful network answers are kept in memory and written to the
                        // managed file, which creates its parent directories first.
                        if (cacheMillis > 0) cache[target] = System.currentTimeMillis() to body
                        managedFile?.run { parentFile?.mkdirs(); writeBytes(body) }
                        deliver(response, body)
                    }
                }
            }
        })
    }

    private fun deliver(response: Response?, body: ByteArray) {
        // A String target gets the raw bytes decoded with the platform charset; any other type is
        // parsed as JSON by the app's mapper. On a parse error only the error listener is called.
        val data = try {
            @Suppress("UNCHECKED_CAST")
            if (type == String::class.java) String(body) as T else Mapper.get().readValue(body, type)
        } catch (e: Exception) {
            errorListener?.invoke(response, e)
            return
        }
        listener?.invoke(response, data)
    }
}
