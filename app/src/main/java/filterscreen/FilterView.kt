/*
 * The calls made on the filter screen. setAdapter gets the rows, the highest menu value for each
 * limit row and the saved filters.
 */
package filterscreen

import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.filter.model.FilterItemViewType
import mvp.ActivityView

/** The filter screen, as its presenter sees it. */
interface FilterView : ActivityView {
    fun setAdapter(filterLayout: List<FilterItemViewType>, initialAttributes: Map<String, Any>, appliedFilters: List<SavedFilter>)
    fun clearAdapterSelections()
    fun apply()
    fun reloadRecyclerView()
}
