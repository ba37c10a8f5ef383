package p9

import preferences.PreferenceStore
import java.util.UUID

/** This install's device id, made once and kept in the preferences. */
object DeviceInfo {
    @JvmStatic
    fun getNNDeviceId(): String = PreferenceStore.getString("NNDeviceId")
        ?: UUID.randomUUID().toString().also { PreferenceStore.putString("NNDeviceId", it) }
}
