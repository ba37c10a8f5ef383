/*
 * Holds one menu entry read from JSON by Jackson; title and action are computed once at
 * construction by running NNSettingsString on the raw values.
 */
package com.nordevio.orderandpay.more.model

import com.fasterxml.jackson.annotation.JsonProperty

import settings.NNSettingsString

data class More(@JsonProperty("type") val type: String = "",
                @JsonProperty("requiresEmail") val requiresEmail: Boolean = false,
                @JsonProperty("title") private val _title: String = "",
                @JsonProperty("action") private val _action: String = "") {
    val title: String = _title.NNSettingsString(_title)
    val action: String = _action.NNSettingsString(_action)
}
