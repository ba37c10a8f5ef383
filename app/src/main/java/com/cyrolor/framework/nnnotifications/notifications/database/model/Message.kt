/*
 * Represents a stored push message. Only its id, expiry and read flag map to JSON keys;
 * visibility, raw payload and custom data are left out of JSON.
 */
package com.cyrolor.framework.nnnotifications.notifications.database.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import json.JsonFileWriter

data class Message(
    @JsonProperty("id")
    val pushId: String,

    @JsonProperty("expire")
    val expiry: Long,

    @JsonProperty("isRead")
    val read: Boolean,

    @JsonIgnore
    val visible: Boolean = true,

    @JsonIgnore
    val payload: String? = null,

    @JsonIgnore
    val customData: String = ""

) {

    /**
     * Computed once, when the Message is built, by parsing payload into a Notification. Because it
     * is declared in the body, it takes no part in equals, hashCode, toString or copy.
     */
    @JsonIgnore
    val notificationData: Notification? = JsonFileWriter.`object`(payload, Notification::class.java)

}
