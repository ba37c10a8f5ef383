package ea

import network.ApiClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import p9.DeviceInfo
import preferences.PreferenceStore
import push.PushNotifications
import settings.NNSettingsUrl
import timber.log.Timber
import kotlin.concurrent.thread

/**
 * The device's push registration with the backend (`PushRegistrationURL`): its id, the push token
 * the messaging service gave it, and whether notifications are on.
 */
object PushManager {
    fun pushStatus(): String =
        if (PushNotifications.pushStatus() == PushNotifications.PushStatus.ENABLED) "enabled" else "disabled"

    /** Registers again when [force] is set or the status changed since the last registration. */
    fun refreshRegistration(force: Boolean) {
        val url = NNSettingsUrl("PushRegistrationURL")
        val status = pushStatus()
        if (url.isEmpty() || (!force && PreferenceStore.getString("pushRegisteredStatus") == status)) return
        val body = """{"deviceId":"${DeviceInfo.getNNDeviceId()}","pushToken":"${PreferenceStore.getString("pushToken").orEmpty()}","status":"$status"}"""
        thread(name = "push-registration") {
            try {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build())
                    .execute().use { if (it.isSuccessful) PreferenceStore.putString("pushRegisteredStatus", status) }
            } catch (e: Exception) {
                Timber.w(e, "push registration failed")
            }
        }
    }
}
