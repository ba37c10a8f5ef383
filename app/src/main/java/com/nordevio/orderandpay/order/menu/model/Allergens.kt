/*
 * Describes how allergen information is shown, bound from JSON, and expands its level ids into
 * allergen levels once, when the object is built.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

import session.EncodingConstants

/**
 * showingLevels is computed in the constructor from levels, so it stays fixed for the life of the
 * object.
 */
data class Allergens(
    @JsonProperty("text") val text: String,
    @JsonProperty("backgroundColour") val backgroundColour: String,
    @JsonProperty("textColour") val textColour: String,
    @JsonProperty("chevronColour") val chevronColour: String? = "000000",
    @JsonProperty("icon") val icon: String,
    @JsonProperty("action") val action: String,
    @JsonProperty("levels") val levels: List<Int>
) {
    // Each level id maps to a list of levels; unknown ids are skipped
    val showingLevels: List<EncodingConstants.AllergenLevel> = levels.mapNotNull { id ->
        EncodingConstants.AllergenLevel.getLevel(id)
    }.flatten()
}
