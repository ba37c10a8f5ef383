package push

import androidx.core.app.NotificationManagerCompat
import app.AppContext
import preferences.PreferenceStore

/** Whether the app's pushes are on: the user's choice on the settings screen (`PushNotificationsEnabled`) and the system's. */
object PushNotifications {
    enum class PushStatus { ENABLED, DISABLED, BLOCKED }

    fun pushStatus(): PushStatus = when {
        !PreferenceStore.getBoolean("PushNotificationsEnabled", true) -> PushStatus.DISABLED
        !NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled() -> PushStatus.BLOCKED
        else -> PushStatus.ENABLED
    }

    fun setEnabled(enabled: Boolean) = PreferenceStore.putBoolean("PushNotificationsEnabled", enabled)
}
