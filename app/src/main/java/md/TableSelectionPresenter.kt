package md

import app.ordering.client.menu.tables.adapter.TableAdapter
import com.nordevio.orderandpay.order.tables.model.Table
import com.nordevio.orderandpay.order.tables.model.Tables
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mvp.BasePresenter
import repository.MenuRepository
import session.AppSession
import settings.NNSettingsString
import settings.NNSettingsUrl

/**
 * The table selection's presenter: the tables of the selected pub's sales area (`GetTablesURL`),
 * narrowed by the search term, one of them selected; [type] is the reason the screen was opened.
 */
class TableSelectionPresenter(private val type: String, private val scope: CoroutineScope) :
    BasePresenter<TableSelectionView>() {

    private var tables: List<Table> = emptyList()
    private var searchTerm = ""
    private var selected: Table? = AppSession.selectedTable

    /** Downloads the tables; without any the screen says so and closes. */
    fun getTables() {
        val salesAreaId = AppSession.selectedSalesArea?.salesAreaId ?: return
        view?.showLoader(true)
        scope.launch {
            val url = NNSettingsUrl("GetTablesURL").replace("{SALESAREAID}", salesAreaId.toString())
            tables = MenuRepository.get(url, Tables::class.java)?.tables.orEmpty()
            view?.hideLoader()
            if (tables.isEmpty()) {
                view?.showSnackbar(NNSettingsString("TableSelectionErrorMessage"))
                return@launch
            }
            showTables()
        }
    }

    /** The tables whose number starts with the term typed (all for an empty term); none is refused with a message. */
    fun searchTables(term: String) {
        searchTerm = term.trim()
        view?.updateSearchCrossVisibility(searchTerm.isEmpty())
        showTables()
        // A number no table has is refused at once, on each change that leaves none.
        if (filterTables(tables, searchTerm).isEmpty() && tables.isNotEmpty()) {
            view?.showSnackbar(NNSettingsString("TableSelectionNoResultsMessage"))
        }
    }

    fun selectedTableChanged(item: TableAdapter.TableItem) {
        selected = item.table
        showTables()
    }

    /** The table chosen goes on: the screen confirms a change that affects the basket. */
    fun confirmSelection() {
        selected?.let { view?.showBasketUpdatesDialog(it) }
    }

    /** The table chosen becomes the session's table. */
    fun saveTableChange() {
        AppSession.selectedTable = selected
    }

    private fun showTables() {
        view?.setTablesAdapter(
            filterTables(tables, searchTerm).map { TableAdapter.TableItem(it, it.tableNumber == selected?.tableNumber) }
        )
    }

    companion object {
        /** The tables whose number starts with [term]: "1" finds 1, 12 and 103 but not 21. */
        fun filterTables(tables: List<Table>, term: String): List<Table> =
            if (term.isBlank()) tables else tables.filter { it.tableNumber.toString().startsWith(term.trim()) }
    }
}
