package xd

import com.fasterxml.jackson.core.type.TypeReference
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.MenuSearchTerm
import com.nordevio.orderandpay.database.model.SavedFilterType
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import com.nordevio.orderandpay.search.viewmodels.SearchHistoryHeader
import com.nordevio.orderandpay.search.viewmodels.SearchResultHeaderViewModel
import filters.FilterManager
import json.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import menus.openProduct
import repository.MenuRepository
import searchadapter.SearchableItem
import searchmvp.SearchPresenter
import searchmvp.SearchView
import session.AppSession
import settings.LocalizedStrings
import settings.NNSettingsString

interface MenuSearchView : SearchView {
    fun setFiltersStickyRow(showFiltersHeader: Boolean, caloriesValue: String, filteredTerms: List<String>)
    fun updateMenuAdapter(productList: List<SearchableItem>)
}

/** A product in the results chosen. */
interface MenuSearchResultListener {
    fun onResultSelected(product: Product)
}

/** A past search chosen from the history. */
interface SearchHistoryListener {
    fun onSearchTermSelected(term: String)
}

/**
 * The menu search: the products of the selected pub's menu in use (as the user's filters leave it) that
 * match the typed term ([results]), under their menu's name. Before a term, the past searches
 * (`menu_search_terms`, newest first). The keyboard's search shows the term as the results' title and keeps
 * it in the history; a product chosen opens as on the menu ([openProduct]).
 */
class MenuSearchPresenter : SearchPresenter<MenuSearchView>(), MenuSearchResultListener, SearchHistoryListener {

    var searchHistoryList: List<SearchableItem> = emptyList()
        private set

    private var lastTerm = ""
    private val scope = MainScope()
    private val history get() = WSDatabase.access.menuSearchHistoryDao()

    override fun hint() = NNSettingsString("OrderMenuTextFieldPlaceholderText")

    /** The pub's menu is loaded when the session holds another's; the filters' row and the history show. */
    override fun onAttach(view: MenuSearchView) {
        super.onAttach(view)
        val venueId = AppSession.selectedPub?.venueId ?: return
        scope.launch {
            if (AppSession.initialUnfilteredMenu?.venueId != venueId) {
                MenuRepository.downloadMenu()?.let {
                    AppSession.initialUnfilteredMenu = it
                    AppSession.userFilteredMenu = it
                }
            }
            loadHistory()
            reloadSearchAfterFilterChanges()
        }
    }

    override fun predictiveSearch(text: String) = show(text)

    override fun search(term: String) {
        if (term.isBlank()) return
        view?.dismissKeyboard()
        view?.setSearchTitle(term)
        show(term)
        scope.launch {
            withContext(Dispatchers.IO) { history.insert(MenuSearchTerm(term.trim())) }
            loadHistory()
        }
    }

    override fun clearResults() {
        lastTerm = ""
        view?.hideNoResultsLayout()
        view?.updateMenuAdapter(searchHistoryList)
    }

    /** The menu filtered again with the filters now set; the term shown is searched again. */
    fun reloadSearchAfterFilterChanges() = FilterManager.filterMenu {
        val filters = FilterManager.activeFilters
        view?.setFiltersStickyRow(
            filters.isNotEmpty(),
            filters.firstOrNull { it.type == SavedFilterType.Int }?.value.orEmpty(),
            filters.map { it.name }
        )
        show(lastTerm)
    }

    override fun onResultSelected(product: Product) {
        view?.openProduct(product) {}
    }

    override fun onSearchTermSelected(term: String) {
        view?.setEditTextSearchTerm(term)
        search(term)
    }

    private suspend fun loadHistory() {
        val terms = withContext(Dispatchers.IO) { history.getAll() }
        searchHistoryList = if (terms.isEmpty()) emptyList() else listOf(SearchHistoryHeader(true)) + terms
        if (lastTerm.isBlank()) view?.updateMenuAdapter(searchHistoryList)
    }

    private fun show(term: String) {
        if (term.isBlank()) return clearResults()
        lastTerm = term
        val view = view ?: return
        val items = results(AppSession.userFilteredMenu?.takeIf { it.venueId == AppSession.selectedPub?.venueId }, term)
        view.updateMenuAdapter(items)
        if (items.isEmpty()) view.showNoResultsLayout(term, false) else view.hideNoResultsLayout()
    }

    companion object {
        /**
         * The products of [menu]'s shown menus that match [term], each menu's under its name, each product
         * once. A product matches when the term (trimmed, any case) is part of its name, of its name with
         * the setting `SearchTermRefinement`'s replacements made (as the venues' search names), or of one
         * of its keywords.
         */
        fun results(menu: TopLevelMenu?, term: String): List<SearchableItem> {
            val word = term.trim()
            if (word.isEmpty()) return emptyList()
            val refinements = refinements()
            return menu?.menus.orEmpty().filter { it.showMenu }.flatMap { shown ->
                val products = shown.getAllSubMenus().flatMap { it.productGroups }.flatMap { it.products }
                    .distinctBy { it.productId }
                    .filter { product ->
                        val refined = refinements.entries.fold(product.displayName) { name, (from, to) -> name.replace(from, to) }
                        (listOf(product.displayName, refined) + product.keywords).any { it.contains(word, ignoreCase = true) }
                    }
                if (products.isEmpty()) emptyList() else listOf(SearchResultHeaderViewModel(shown.name)) + products
            }
        }

        /** The setting `SearchTermRefinement`: a JSON object of text to replace and its replacement. */
        private fun refinements(): Map<String, String> = runCatching {
            Mapper.get().readValue(LocalizedStrings.string("SearchTermRefinement", "{}").ifBlank { "{}" }, object : TypeReference<Map<String, String>>() {})
        }.getOrDefault(emptyMap())
    }
}
