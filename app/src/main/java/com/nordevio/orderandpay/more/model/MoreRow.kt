/*
 * A More screen row parsed from JSON. Its title and action are resolved through SettingsStrings
 * once, at construction, with the raw JSON value as fallback.
 */
package com.nordevio.orderandpay.more.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import settings.SettingsStrings

data class MoreRow(
    @JsonProperty("type") val type: String = "",
    @JsonProperty("requiresEmail") val requiresEmail: Boolean = false,
    @JsonProperty("title") private val _title: String = "",
    @JsonProperty("action") private val _action: String = ""
) {

    /**
     * Not read from JSON; Section's init sets it for rows in the "account" section.
     */
    var isAccountRow = false

    @JsonIgnore
    val title: String = SettingsStrings.NNSettingsString(_title, _title)

    @JsonIgnore
    val action: String = SettingsStrings.NNSettingsString(_action, _action)
}
