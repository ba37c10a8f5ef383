package messaging

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.cyrolor.framework.nnnotifications.notifications.database.model.Message
import com.cyrolor.framework.nnnotifications.notifications.database.model.Notification
import com.fasterxml.jackson.databind.node.TextNode
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ea.PushManager
import json.JsonFileWriter
import json.Mapper
import notifications.NotificationManager
import preferences.PreferenceStore

/**
 * The app's Firebase messaging service: a push (its data: `ID`, `Title`, `Message`, `Data` the action, `Expiry`,
 * `buttons` …) is kept for the inbox and shown as a notification that opens the app's start with the
 * push's action (`data`), `id` and `message`; each button opens it with the button's action. A new token
 * registers the device again.
 */
abstract class BaseFirebaseListenerService : FirebaseMessagingService() {

    companion object {
        const val CHANNEL_ID = "push"
    }

    /** The intent of the app's start, which runs a push's action. */
    abstract fun createStartupIntent(): Intent

    @get:DrawableRes
    abstract val smallIcon: Int

    @get:DrawableRes
    abstract val largeIcon: Int

    override fun onNewToken(token: String) {
        PreferenceStore.putString("pushToken", token)
        PushManager.refreshRegistration(true)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Data values are strings; those holding JSON (the buttons, the custom data) are read as JSON.
        val node = Mapper.get().createObjectNode()
        message.data.forEach { (key, value) ->
            node.set<com.fasterxml.jackson.databind.JsonNode>(
                key, if (value.startsWith("[") || value.startsWith("{")) runCatching { Mapper.get().readTree(value) }.getOrNull() ?: TextNode(value) else TextNode(value)
            )
        }
        val payload = node.toString()
        val notification = JsonFileWriter.`object`(payload, Notification::class.java) ?: return
        NotificationManager.instance.addMessage(Message(notification.id, notification.expiry, false, payload = payload))
        notify(notification)
    }

    private fun notify(notification: Notification) {
        val manager = NotificationManagerCompat.from(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, applicationInfo.loadLabel(packageManager), android.app.NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(resources, largeIcon))
            .setContentTitle(notification.title)
            .setContentText(notification.message)
            .setAutoCancel(true)
            .setContentIntent(startIntent(notification, notification.action.orEmpty(), 0))
        notification.buttons.forEachIndexed { index, button ->
            builder.addAction(0, button.label, startIntent(notification, button.action, index + 1))
        }
        if (manager.areNotificationsEnabled()) {
            @Suppress("MissingPermission")
            manager.notify(notification.id, 0, builder.build())
        }
    }

    private fun startIntent(notification: Notification, action: String, request: Int): PendingIntent {
        val intent = createStartupIntent()
            .putExtra("data", action)
            .putExtra("id", notification.id)
            .putExtra("message", notification.message)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        return PendingIntent.getActivity(
            this, notification.id.hashCode() * 31 + request, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
