package com.nordevio.orderandpay.order.menu.model

import lib.app.core.Finder
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * @param text The text is the row's text.
 */
data class PromotionalRow(
    @JsonProperty("text")
    val text: String = "",
    @JsonProperty("backgroundColour")
    val backgroundColour: String = "",
    @JsonProperty("textColour")
    val textColour: String = "",
    @JsonProperty("icon")
    val icon: String = "",
    @JsonProperty("action")
    val action: String? = null,
    @JsonProperty("levels")
    val levels: List<Int>? = null
) {
    /**
     * Each level value is matched to the [Finder.Level] with that value; values without a match are skipped.
     * If levels is null, no levels are shown.
     */
    val showingLevels: List<Finder.Level> =
        levels?.mapNotNull { levelValue ->
            Finder.Level.values().find { it.value == levelValue }
        }
            ?: emptyList()
}
