/*
 * Supplies the header row shown above search history results, reporting view type 0 and taking its
 * title from the SearchHistoryHeaderTitleText setting.
 */
package com.nordevio.orderandpay.search.viewmodels

import com.nordevio.orderandpay.search.adapters.SearchViewInterface
import settings.NNSettingsString

class SearchHistoryHeaderViewModel(var hasHistoryResults: Boolean) : SearchViewInterface {

    companion object {
        const val SEARCH_HISTORY_HEADER = 0
    }

    override fun searchViewType() = SEARCH_HISTORY_HEADER

    override fun mainText() = NNSettingsString("SearchHistoryHeaderTitleText")
}
