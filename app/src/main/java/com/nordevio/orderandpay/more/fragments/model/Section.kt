/*
 * A JSON-parsed symbol section that shows as a text row, with its title localised through
 * SettingsStrings and the raw title as fallback.
 */
package com.nordevio.orderandpay.more.fragments.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.more.fragments.SymbolExplanationAdapter

import settings.SettingsStrings

data class Section(
    @JsonProperty("title") val _title: String = "",
    @JsonProperty("rows") val rows: List<Row> = emptyList()
) : SymbolExplanationAdapter.SymbolViewModelInterface {

    /**
     * 0 makes the adapter use SymbolRowViewHolder.
     */
    override fun type() = 0

    override fun mainText() = SettingsStrings.NNSettingsString(_title, _title)
}
