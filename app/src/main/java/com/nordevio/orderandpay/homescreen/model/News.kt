/*
 * Wraps the news array of a news response for Jackson.
 */
package com.nordevio.orderandpay.homescreen.model

import com.fasterxml.jackson.annotation.JsonProperty

data class News(
    @JsonProperty("news") val news: List<NewsItem>
)
