/*
 * Adapter item holding one fixed header text, with view type 3.
 */
package com.nordevio.orderandpay.search.viewmodels

import searchadapter.SearchableItem

class SearchResultHeaderViewModel(val text: String) : SearchableItem {
   override fun searchAdapterViewType(): Int = 3

}
