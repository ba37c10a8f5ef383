/*
 * Top-level record holding every category; categories defaults to an empty list.
 */
package com.cyrolor.framework.nnnotifications.notifications.model

import com.fasterxml.jackson.annotation.JsonProperty

data class InteractivePushDefinition(
    @JsonProperty("categories") val categories: List<InteractivePushCategory> = emptyList()
)
