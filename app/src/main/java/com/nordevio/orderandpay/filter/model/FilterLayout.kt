/*
 * Turns a JSON-mapped filter page into one flat list for display. The list holds the page entry
 * (view type 0), then each section (view type 1) followed directly by its rows.
 */
package com.nordevio.orderandpay.filter.model

import com.fasterxml.jackson.annotation.JsonProperty
import settings.NNSettingsString

data class FilterLayout(
    @JsonProperty("pageTitleKey") private val pageTitleKey: String,
    @JsonProperty("pageTitle") private val pageTitle: String,
    @JsonProperty("sections") private val sections: List<Section>
) : FilterItemViewType {

    // region FilterItemViewType

    override fun viewType(): Int = 0

    // endregion

    fun title(): String = NNSettingsString(pageTitleKey, pageTitle)

    /**
     * Example: section A with rows a1 and a2, then section B with none, gives [layout, A, a1, a2,
     * B].
     */
    fun flatten(): List<FilterItemViewType> {
        val types = mutableListOf<FilterItemViewType>()
        types.add(this)
        sections.forEach { section ->
            types.add(section)
            types.addAll(section.rows)
        }
        return types
    }
}
