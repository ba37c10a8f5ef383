/*
 * Adapter item carrying a history-results flag that can be changed later.
 */
package com.nordevio.orderandpay.search.viewmodels

import searchadapter.SearchableItem

class SearchHistoryHeader(var hasHistoryResults: Boolean
                           ) : SearchableItem {
    /**
     * View type 0 keeps it apart from the headers' 2 and 3.
     */
    override fun searchAdapterViewType(): Int = 0
}
