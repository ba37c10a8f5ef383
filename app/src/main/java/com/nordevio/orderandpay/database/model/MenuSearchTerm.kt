/*
 * A past menu search, timestamped when created and shown as search adapter view type 1.
 */
package com.nordevio.orderandpay.database.model

import searchadapter.SearchableItem

data class MenuSearchTerm (

    val searchTerm: String,

    val timestamp: Long = System.currentTimeMillis()

): SearchableItem {

    override fun searchAdapterViewType(): Int = 1
}
