/*
 * Groups buttons under a category id; buttons defaults to empty when not passed.
 */
package com.cyrolor.framework.nnnotifications.notifications.model

import com.fasterxml.jackson.annotation.JsonProperty

data class InteractivePushCategory(
    @JsonProperty("buttons") val buttons: List<InteractivePushButton> = emptyList(),
    @JsonProperty("id") val id: String
)
