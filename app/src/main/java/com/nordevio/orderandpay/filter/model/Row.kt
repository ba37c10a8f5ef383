package com.nordevio.orderandpay.filter.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.database.model.SavedFilterType
import settings.NNSettingsString

/**
 * A filter of the filter screen, on the product attribute [rowId]: a switch ([SavedFilterType.Bool],
 * saved while it is in the [BoolRules.saveWhen] state) or an upper limit chosen from [options]
 * ([SavedFilterType.Int]).
 */
data class Row(
    @JsonProperty("rowId") val rowId: String,
    @JsonProperty("titleKey") private val titleKey: String = "",
    @JsonProperty("title") private val title: String = "",
    @JsonProperty("type") val type: SavedFilterType = SavedFilterType.Bool,
    @JsonProperty("boolRules") val boolRules: BoolRules? = null,
    @JsonProperty("options") val options: List<Int> = emptyList()
) : FilterItemViewType {

    override fun viewType(): Int = 2

    fun title(): String = NNSettingsString(titleKey, title)
}
