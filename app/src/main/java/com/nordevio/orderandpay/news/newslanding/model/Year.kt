/*
 * A year header with its editions, mapped by Jackson. It reports list view type 0, while Edition
 * reports 1.
 */
package com.nordevio.orderandpay.news.newslanding.model

import com.fasterxml.jackson.annotation.JsonProperty
import editionlist.ListItem

data class Year(
    @JsonProperty("headerTitle") val headerTitle: String = "",
    @JsonProperty("editions") val editions: List<Edition> = listOf()
): ListItem {
    override val viewType: Int
        get() = 0
}
