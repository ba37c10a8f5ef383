/*
 * Pairs a preference_type with an enabled flag that defaults to false.
 */
package com.cyrolor.framework.nnnotifications.notifications.model

import com.fasterxml.jackson.annotation.JsonProperty

data class PushPreference(
    @JsonProperty("enabled") val enabled: Boolean = false,
    @JsonProperty("preference_type") val preferenceType: String = ""
)
