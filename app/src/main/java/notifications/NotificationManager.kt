package notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The inbox's notifications, which the More list and the inbox observe. The inbox and its
 * database (`nnnotifications`) are not in the build yet, so the list stays empty until they are.
 */
class NotificationManager private constructor() {
    val notifications: LiveData<List<Any>> = MutableLiveData(emptyList())

    companion object {
        val instance = NotificationManager()
    }
}
