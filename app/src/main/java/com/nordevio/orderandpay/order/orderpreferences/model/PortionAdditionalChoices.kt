/*
 * Holds a titled group of portion options that Jackson reads from and writes to JSON, and that
 * passes between screens as a Parcelable. Title and subtext are stored raw under their JSON keys
 * and resolved through NNSettingsString on each read. Their getters are marked JsonIgnore, so JSON
 * only ever carries the raw values.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.orderpreferences.portions.PortionsAdditionalOptionsFragment
import kotlinx.parcelize.Parcelize
import settings.NNSettingsString

@Parcelize
data class PortionAdditionalChoices(
    @param:JsonProperty("title")
    @field:JsonProperty("title")
    private val _title: String,
    @param:JsonProperty("subText")
    @field:JsonProperty("subText")
    private val _subText: String,
    @param:JsonProperty("options")
    val options: List<PortionAdditionalOption>
) : PortionsAdditionalOptionsFragment.AdditionalOptionViewType, Parcelable {
    @Suppress("detekt:RedundantVisibilityModifier")
    @get:JsonIgnore
    public val title: String
        get() = _title.NNSettingsString()

    @Suppress("detekt:RedundantVisibilityModifier")
    @get:JsonIgnore
    public val subText: String
        get() = _subText.NNSettingsString()

    /**
     * View type 0 marks a group header, which sets it apart from option rows that return 1.
     */
    override fun viewType(): Int {
        return 0
    }
}
