/*
 * Holds a whole venue search response from JSON: the term, an optional corrected term with
 * did-you-mean choices, and the result entries.
 */
package com.nordevio.orderandpay.search.model

import com.fasterxml.jackson.annotation.JsonProperty

data class VenuesSearchResult(
    @JsonProperty("term") val term: String? = "",
    @JsonProperty("fixedTerm") val fixedTerm: String? = "",
    @JsonProperty("didYouMean") val didYouMean: Boolean = false,
    @JsonProperty("dymHeaderText") val dymHeaderText: String? = "",
    @JsonProperty("dymChoices") val dymChoices: List<VenueResult>? = emptyList(),
    @JsonProperty("results") val results: List<VenueResult>? = emptyList()
)
