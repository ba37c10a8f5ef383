/*
 * Describes a push notification read from JSON with capitalised keys. It carries the text, expiry,
 * category, template, image, buttons and custom key/value data, and can ask the notification
 * manager to hide itself.
 */
package com.cyrolor.framework.nnnotifications.notifications.database.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import notifications.NotificationManager
import java.util.concurrent.TimeUnit

/**
 * When no value is passed, received defaults to the current time in whole seconds, so
 * 1,700,000,123,456 ms becomes 1,700,000,123. read is never mapped to JSON and starts false.
 */
data class Notification(
    @JsonProperty("ID") val id: String,
    @JsonProperty("Message") val message: String,
    @JsonProperty("Expiry") val expiry: Long,
    @JsonProperty("Received") val received: Long =
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
    @JsonProperty("Title") val title: String?,
    @JsonProperty("Data") val action: String?,
    @JsonProperty("Category") val category: String?,
    @JsonProperty("Template") val template: String?,
    @JsonProperty("ImageURL") val imageUrl: String,
    @JsonProperty("buttons") val buttons: List<NotificationButton> = emptyList(),
    @JsonProperty("Custom") val custom: Map<String, String> = emptyMap(),

    @JsonIgnore val read: Boolean = false
) {
    /**
     * Asks the shared NotificationManager to hide the notification matching this id.
     */
    fun hideNotification() = NotificationManager.instance.hideNotification(id)
}
