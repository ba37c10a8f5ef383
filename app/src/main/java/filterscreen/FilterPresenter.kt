package filterscreen

import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.filter.model.FilterLayout
import com.nordevio.orderandpay.filter.model.Row
import filters.FilterManager
import mvp.BasePresenter
import session.AppSession
import settings.LocalizedStrings

/** The filter screen's presenter: the layout of the setting `FilterLayout`, the filters saved, each change saved at once. */
class FilterPresenter : BasePresenter<FilterView>() {

    /**
     * The screen's rows with the filters saved; the initial attributes are the highest value each
     * limit row's attribute has on the loaded menu (the options above it are not offered).
     */
    fun init() {
        val layout = LocalizedStrings.`object`("FilterLayout", FilterLayout::class.java) ?: return
        view?.setToolbarTitle(layout.title())
        val items = layout.flatten()
        val products = AppSession.initialUnfilteredMenu?.menus.orEmpty()
            .flatMap { it.getAllSubMenus() }.flatMap { it.productGroups }.flatMap { it.products }
        val highest = items.filterIsInstance<Row>().filter { it.options.isNotEmpty() }.associate { row ->
            row.rowId to (products.mapNotNull { (it.filters[row.rowId] as? Number)?.toInt() }.maxOrNull() ?: 0)
        }
        FilterManager.getFilters { view?.setAdapter(items, highest, it) }
    }

    fun addFilter(filter: SavedFilter) {
        FilterManager.addFilter(filter)
    }

    fun removeFilter(rowId: String) {
        FilterManager.removeFilter(rowId)
    }
}
