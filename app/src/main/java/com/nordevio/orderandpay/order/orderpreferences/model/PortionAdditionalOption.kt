/*
 * Represents one portion option, with display, free and basket texts, parsed from JSON and passed
 * on as a Parcelable. The resolved display text getter is left out of JSON, so only the raw value
 * under displayText is read and written.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.orderpreferences.portions.PortionsAdditionalOptionsFragment
import kotlinx.parcelize.Parcelize
import settings.NNSettingsString

@Parcelize
data class PortionAdditionalOption(
    @param:JsonProperty("displayText")
    @field:JsonProperty("displayText")
    private val _displayText: String,
    @param:JsonProperty("freeText")
    val freeText: String,
    @param:JsonProperty("basketText")
    val basketText: String
) : PortionsAdditionalOptionsFragment.AdditionalOptionViewType, Parcelable {
    // Falls back to the raw text when no setting is found for it.
    @Suppress("detekt:RedundantVisibilityModifier")
    @get:JsonIgnore
    public val displayText: String
        get() = _displayText.NNSettingsString(_displayText)

    /**
     * View type 1 marks an option row, while group headers use 0.
     */
    override fun viewType(): Int {
        return 1
    }
}
