package com.cyrolor.framework.nnbase.contentfilter

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import lib.mobile.framework.core.content.ContentFilter

/**
 * Server content that is shown only where its [filters] (filter name to value) match the app's
 * filter values (`j9.FilterManager`). [filterValues] holds the item's own values for filtering.
 */
open class FilterableContent {
    @JsonProperty("filters")
    var filters: Map<String, String> = emptyMap()

    @JsonProperty("priority")
    var priority: Int = 0

    @JsonProperty("campaignId")
    var campaignId: String? = null

    @JsonProperty("variantId")
    var variantId: String? = null

    @JsonIgnore
    val filterValues: MutableMap<String, Any> = mutableMapOf()

    @get:JsonIgnore
    val isValid: Boolean get() = ContentFilter.getInstance().isValid(this)
}
