/*
 * What TableSelectionPresenter calls on the table screen beyond the shared activity view.
 */
package md

import app.ordering.client.menu.tables.adapter.TableAdapter
import com.nordevio.orderandpay.order.tables.model.Table
import mvp.ActivityView

/** The table selection screen, as its presenter sees it. */
interface TableSelectionView : ActivityView {
    /**
     * Gets the filtered rows, each flagged by whether it is the selected table.
     */
    fun setTablesAdapter(tableList: List<TableAdapter.TableItem>)
    fun showBasketUpdatesDialog(table: Table)
    /**
     * True means the trimmed search term is empty.
     */
    fun updateSearchCrossVisibility(searchTermIsEmpty: Boolean)
    fun menuUnavailable(menu: String)
    fun resetDefaultType()
    fun returnToOrderLanding()
}
