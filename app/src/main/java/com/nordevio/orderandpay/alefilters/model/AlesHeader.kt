/*
 * A searchable header row that holds its display text and reports a fixed view type to the search
 * adapter.
 */
package com.nordevio.orderandpay.alefilters.model

import searchadapter.SearchableItem

data class AlesHeader(
    val headerText: String,
) : SearchableItem {
    override fun searchAdapterViewType(): Int = 11
}
