package com.nordevio.orderandpay.more.fragments.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.more.fragments.SymbolExplanationAdapter
import settings.SettingsStrings

/**
 * A symbol of the key: type 1 its icon (a drawable's name) beside its name and meaning, type 2 an
 * image alone (a drawable's name in [imageId]).
 */
data class Row(
    @JsonProperty("type") private val _type: Int = 1,
    @JsonProperty("title") private val _title: String = "",
    @JsonProperty("description") private val _description: String = "",
    @JsonProperty("icon") private val _icon: String = "",
    @JsonProperty("imageId") private val _imageId: String = ""
) : SymbolExplanationAdapter.SymbolViewModelInterface {

    override fun type() = _type

    override fun mainText() = SettingsStrings.NNSettingsString(_title, _title)

    override fun secondaryText() = SettingsStrings.NNSettingsString(_description, _description)

    override fun icon() = _icon

    override fun imageId() = _imageId
}
