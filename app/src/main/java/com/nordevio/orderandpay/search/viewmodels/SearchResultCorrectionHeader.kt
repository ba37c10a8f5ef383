/*
 * Adapter item holding an original search term and its correction text, shown with view type 2.
 */
package com.nordevio.orderandpay.search.viewmodels

import searchadapter.SearchableItem

class SearchResultCorrectionHeader(val originalSearchTerm: String,
                                   val correction:String
                                   ): SearchableItem {
   override fun searchAdapterViewType(): Int = 2
}
