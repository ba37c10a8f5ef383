package filters

import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.database.model.SavedFilterType
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.TopLevelMenu
import events.FiltersAppliedEvent
import events.FiltersChangedEvent
import android.os.Handler
import android.os.Looper
import dao.FiltersDao
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import session.AppSession

/**
 * The user's menu filters, kept in the `filters` table: the menu in use ([AppSession.userFilteredMenu])
 * is the loaded menu less the products they rule out. Filters applied on the filter screen
 * ([FiltersAppliedEvent]) filter the menu again and post [FiltersChangedEvent] for the screens.
 */
object FilterManager {
    private val dao get() = WSDatabase.access.filtersDao()

    /** The table's reads and writes run one after another, in the order asked for; [then] gets the answer on the main thread. */
    private val worker = Executors.newSingleThreadExecutor()

    private fun <T> onTable(operation: suspend FiltersDao.() -> T, then: (T) -> Unit = {}) = worker.execute {
        val result = runBlocking { dao.operation() }
        Handler(Looper.getMainLooper()).post { then(result) }
    }

    /** The filters in use, as last read from the table. */
    var activeFilters: List<SavedFilter> = emptyList()
        private set

    fun hasFilters(callback: (Boolean) -> Unit) = onTable({ getAll().isNotEmpty() }, callback)

    fun getFilters(callback: (List<SavedFilter>) -> Unit) = onTable({ getAll() }, callback)

    fun addFilter(filter: SavedFilter) = onTable({ insert(filter) })

    fun removeFilter(key: String) = onTable({ delete(key) })

    /** Filters the loaded menu with the saved filters into the menu in use, then runs [onFiltered]. */
    fun filterMenu(onFiltered: () -> Unit) = onTable({ getAll() }) { filters ->
        activeFilters = filters
        AppSession.initialUnfilteredMenu?.let { AppSession.userFilteredMenu = applyFilters(it, filters) }
        onFiltered()
    }

    @Subscribe(sticky = true)
    fun onFiltersApplied(event: FiltersAppliedEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        filterMenu { EventBus.getDefault().postSticky(FiltersChangedEvent()) }
    }

    /** A copy of [menu] whose product groups hold only the products every filter lets through; groups left empty go. */
    fun applyFilters(menu: TopLevelMenu, filters: List<SavedFilter>): TopLevelMenu {
        if (filters.isEmpty()) return menu
        return menu.deepCopy().apply {
            menus.flatMap { it.getAllSubMenus() }.forEach { subMenu ->
                subMenu.productGroups.forEach { group -> group.products.retainAll { product -> filters.all { matches(product, it) } } }
                subMenu.productGroups.removeAll { it.products.isEmpty() }
            }
        }
    }

    /**
     * A switch filter needs the product's attribute to equal its value (a product without the
     * attribute counts as false); a limit filter needs the attribute at most its value (a product
     * without it passes).
     */
    fun matches(product: Product, filter: SavedFilter): Boolean {
        val attribute = product.filters[filter.key]
        return when (filter.type) {
            SavedFilterType.Bool -> (attribute?.toString()?.toBoolean() ?: false) == filter.value.toBoolean()
            SavedFilterType.Int -> ((attribute as? Number)?.toDouble() ?: 0.0) <= (filter.value.toDoubleOrNull() ?: 0.0)
        }
    }
}
