/*
 * Holds a single news entry read by Jackson, with its action and image strings, and takes part in
 * content filtering through FilterableContent.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.cyrolor.framework.nnbase.contentfilter.FilterableContent

data class NewsItem(
    @JsonProperty("action") val action: String,
    @JsonProperty("image") val image: String
) : FilterableContent()
