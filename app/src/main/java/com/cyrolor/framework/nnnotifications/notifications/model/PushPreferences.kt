/*
 * Wraps the preference list under the JSON key preferences, defaulting to empty.
 */
package com.cyrolor.framework.nnnotifications.notifications.model

import com.fasterxml.jackson.annotation.JsonProperty

data class PushPreferences(
    @JsonProperty("preferences") val preferences: List<PushPreference> = emptyList()
)
