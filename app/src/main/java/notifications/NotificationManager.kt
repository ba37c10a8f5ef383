package notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyrolor.framework.nnnotifications.notifications.database.PushDatabase
import com.cyrolor.framework.nnnotifications.notifications.database.model.Message
import com.cyrolor.framework.nnnotifications.notifications.database.model.Notification
import ha.RemoteMessageManager
import json.Mapper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The inbox's messages: the pushes kept in [PushDatabase] and the backend's remote messages for this
 * device (`RemoteMessageManager`: a new one with a payload is kept, one read there is marked read),
 * less the hidden and the expired, newest first.
 */
class NotificationManager private constructor() {

    /** Emitted after each load, once the list is posted. */
    enum class State { LOADED }

    companion object {
        val instance by lazy { NotificationManager() }
    }

    private val io = Executors.newSingleThreadExecutor()
    private val dao get() = PushDatabase.instance.messageDao()

    private val _notifications = MutableLiveData<List<Notification>>()
    val notifications: LiveData<List<Notification>> get() = _notifications

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> get() = _state

    init {
        update {}
    }

    /** Keeps a delivered push. */
    fun addMessage(message: Message) = update { dao.insert(message) }

    fun markNotificationsAsRead(ids: List<String>) = update { if (ids.isNotEmpty()) dao.markRead(ids) }

    fun hideNotification(id: String) = update { dao.hide(id) }

    private fun update(change: () -> Unit) {
        io.execute {
            change()
            mergeRemoteMessages()
            val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
            _notifications.postValue(
                dao.getMessages().filter { it.visible && it.expiry > now }
                    .mapNotNull { message -> message.notificationData?.copy(read = message.read) }
                    .sortedByDescending { it.received }
            )
            _state.postValue(State.LOADED)
        }
    }

    private fun mergeRemoteMessages() {
        val stored = dao.getMessages().associateBy { it.pushId }
        RemoteMessageManager.getInstance().messages.forEach { remote ->
            val message = runCatching { Mapper.get().convertValue(remote, Message::class.java) }.getOrNull() ?: return@forEach
            val local = stored[message.pushId]
            when {
                local == null && remote["payload"] != null ->
                    dao.insert(message.copy(payload = Mapper.get().writeValueAsString(remote["payload"])))
                local != null && message.read && !local.read -> dao.markRead(listOf(local.pushId))
            }
        }
    }
}
