/*
 * Describes one group of filter rows under a header. View type 1 places it between the page entry
 * (0) and its rows in the flattened list, and its title passes both the key and the literal header
 * title to NNSettingsString.
 */
package com.nordevio.orderandpay.filter.model

import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsString

data class Section(
    @JsonProperty("headerTitleKey") private val headerTitleKey: String,
    @JsonProperty("headerTitle") private val headerTitle: String,
    @JsonProperty("rows") val rows: List<Row>
) : FilterItemViewType {

    // region FilterItemViewType

    override fun viewType(): Int = 1

    // endregion

    fun title(): String = NNSettingsString(headerTitleKey, headerTitle)
}
