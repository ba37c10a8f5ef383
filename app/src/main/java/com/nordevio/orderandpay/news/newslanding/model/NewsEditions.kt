/*
 * The Jackson root of year sections, empty when the JSON omits them.
 */
package com.nordevio.orderandpay.news.newslanding.model

import com.fasterxml.jackson.annotation.JsonProperty

data class NewsEditions(
    @JsonProperty("sections") val sections: List<Year> = listOf()
)
