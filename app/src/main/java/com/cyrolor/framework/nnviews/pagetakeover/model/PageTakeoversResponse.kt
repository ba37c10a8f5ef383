package com.cyrolor.framework.nnviews.pagetakeover.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Represents a PageTakeover configurations response.
 */
data class PageTakeoversResponse(
    @JsonProperty("pages") val pages: List<PageTakeover> = listOf<PageTakeover>()
)
