/*
 * A single edition mapped by Jackson, with empty-string defaults. It reports list view type 1,
 * while Year reports 0.
 */
package com.nordevio.orderandpay.news.newslanding.model

import com.fasterxml.jackson.annotation.JsonProperty
import editionlist.ListItem

data class Edition(
    @JsonProperty("title") val title: String = "",
    @JsonProperty("imageURL") val imageURL: String = "",
    @JsonProperty("action") val action: String = ""
): ListItem {
    override val viewType: Int
        get() = 1
}
