/*
 * Models a notification button as a type and data string that Android can parcel. The action comes
 * from the type's entry in localized interactive-push definitions, and the label comes from a
 * localized string keyed by type.
 */
package com.cyrolor.framework.nnnotifications.notifications.database.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnnotifications.notifications.model.InteractivePushButton
import com.cyrolor.framework.nnnotifications.notifications.model.InteractivePushDefinition
import settings.LocalizedStrings

data class NotificationButton(
    @JsonProperty("type") val type: String,
    @JsonProperty("data") val data: String
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotificationButton> = object : Parcelable.Creator<NotificationButton> {
            // Reads the strings in the order writeToParcel writes them; !! throws if a null was
            // read.
            override fun createFromParcel(parcel: Parcel) = NotificationButton(
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<NotificationButton>(size)
        }
    }

    val action: String
        get() {
            // Searches the buttons of every category for the first whose id equals type, then
            // replaces {DATA} in its action with data, so "open/{DATA}" with data "42" gives
            // "open/42". If the definitions are missing, no button matches, or the action is
            // empty, data is returned as is.
            return LocalizedStrings.`object`("PushCategories", InteractivePushDefinition::class.java)
                ?.categories
                ?.let {
                    val buttons = mutableListOf<InteractivePushButton>()
                    it.forEach { category -> buttons.addAll(category.buttons) }
                    buttons
                }
                ?.firstOrNull { it.id == type }
                ?.action
                ?.ifEmpty { null }
                ?.replace("{DATA}", data)
                ?: data
        }

    val label: String
        get() {
            // For type "reply", looks up the key InteractivePushButtonLabel_reply.
            return LocalizedStrings.string("InteractivePushButtonLabel_$type")
        }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(data)
    }
}
