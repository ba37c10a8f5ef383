/*
 * Downloads the device's messages on a background thread, keeps the last list parsed in messages
 * and posts it on EventBus. An empty setting, a failed response or an error leaves the earlier
 * list in place and posts no event.
 */
package ha

import network.ApiClient
import com.fasterxml.jackson.core.type.TypeReference
import json.Mapper
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import settings.NNSettingsUrl
import timber.log.Timber
import kotlin.concurrent.thread

/** Fetches the messages the backend keeps for this device (`RemoteMessagesURL`) for the inbox. */
class RemoteMessageManager private constructor() {

    /** Posted with the messages fetched. */
    class RemoteMessagesEvent(val messages: List<Map<String, Any?>>)

    companion object {
        private val instance = RemoteMessageManager()

        @JvmStatic
        fun getInstance() = instance
    }


    /**
     * Volatile because the worker thread writes it and other threads read it.
     */
    @Volatile
    var messages: List<Map<String, Any?>> = emptyList()
        private set

    fun retrieveRemoteMessages() {
        val url = NNSettingsUrl("RemoteMessagesURL")
        if (url.isEmpty()) return
        thread(name = "remote-messages") {
            try {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                    // This return leaves the thread with no event, and use still closes the
                    // response.
                    if (!it.isSuccessful) return@thread
                    messages = Mapper.get().readValue(it.body.bytes(), object : TypeReference<List<Map<String, Any?>>>() {})
                }
                EventBus.getDefault().post(RemoteMessagesEvent(messages))
            } catch (e: Exception) {
                // Network and parse errors are only logged.
                Timber.w(e, "remote messages failed")
            }
        }
    }
}
