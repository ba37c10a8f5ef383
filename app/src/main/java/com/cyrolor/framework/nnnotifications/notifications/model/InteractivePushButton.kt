/*
 * Jackson maps JSON keys action and id onto this immutable button record.
 */
package com.cyrolor.framework.nnnotifications.notifications.model

import com.fasterxml.jackson.annotation.JsonProperty

data class InteractivePushButton(
    @JsonProperty("action") val action: String,
    @JsonProperty("id") val id: String
)
