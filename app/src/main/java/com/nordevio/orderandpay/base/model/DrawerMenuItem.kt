/*
 * Describes one drawer menu entry as read by Jackson, with empty strings and zero timestamps for
 * missing keys. The raw title is kept private and is exposed only through title, which passes it
 * through NNSettingsString on every read.
 */
package com.nordevio.orderandpay.base.model

import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsString

data class DrawerMenuItem(
    @JsonProperty("title") private val itemTitle: String = "",
    @JsonProperty("iconOn") val iconOn: String = "",
    @JsonProperty("iconOnUrl") val iconOnUrl: String = "",
    @JsonProperty("iconOnUpdated") val iconOnUpdated: Long = 0L,
    @JsonProperty("iconOff") val iconOff: String = "",
    @JsonProperty("iconOffUrl") val iconOffUrl: String = "",
    @JsonProperty("iconOffUpdated") val iconOffUpdated: Long = 0L,
    @JsonProperty("type") val type: String = "",
    @JsonProperty("packageRegex") val packageRegex: String = "",
    @JsonProperty("action") val action: String = ""
) {
    val title: String
        get() = itemTitle.NNSettingsString(itemTitle)
}
