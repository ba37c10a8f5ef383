/*
 * Builds the menu search's rows in code: one vertical `LinearLayout` with a title and a detail
 * `TextView` per row. Each item's `searchAdapterViewType` is the row's view type, and the two
 * constants pick which types get the title style. The whole list is replaced through the `items`
 * setter, which redraws everything. Binding resets each recycled holder before filling it.
 */
package yd

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.database.model.MenuSearchTerm
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.search.viewmodels.SearchHistoryHeader
import com.nordevio.orderandpay.search.viewmodels.SearchResultHeaderViewModel
import extensions.asListRow
import searchadapter.SearchableItem
import settings.NNSettingsString
import xd.MenuSearchResultListener
import xd.SearchHistoryListener

/**
 * The menu search's rows: the history's header and past terms, a menu's header over its products, and
 * products with their price. A product tapped goes to [resultListener], a past term to [historyListener].
 */
class MenuSearchAdapter(
    private val resultListener: MenuSearchResultListener,
    private val historyListener: SearchHistoryListener
) : RecyclerView.Adapter<MenuSearchAdapter.Holder>() {

    /**
     * Assigning a new list redraws every row; changing the list in place does not notify the
     * adapter.
     */
    var items: MutableList<SearchableItem> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(val root: LinearLayout, val title: TextView, val detail: TextView) : RecyclerView.ViewHolder(root)

    override fun getItemCount() = items.size

    /**
     * Header rows are styled only when their type equals `HISTORY_HEADER` or `RESULT_HEADER`.
     */
    override fun getItemViewType(position: Int) = items[position].searchAdapterViewType()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val title = TextView(parent.context)
        // Headers (the history's and a menu's) in the title style; terms and products plain.
        if (viewType == HISTORY_HEADER || viewType == RESULT_HEADER) title.setTextAppearance(R.style.nwsTitle5Font)
        val detail = TextView(parent.context)
        val root = LinearLayout(parent.context).asListRow().apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(detail)
        }
        return Holder(root, title, detail)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Holders are reused, so a previous product's click listener and price are cleared first.
        // Headers and terms set neither.
        holder.root.setOnClickListener(null)
        holder.detail.text = ""
        when (val item = items[position]) {
            is SearchHistoryHeader -> holder.title.text = NNSettingsString("SearchHistoryHeaderTitleText")
            is MenuSearchTerm -> {
                holder.title.text = item.searchTerm
                holder.root.setOnClickListener { historyListener.onSearchTermSelected(item.searchTerm) }
            }
            is SearchResultHeaderViewModel -> holder.title.text = item.text
            is Product -> {
                holder.title.text = item.displayName
                // A product with `hidePrice` shows an empty detail line.
                holder.detail.text = if (item.hidePrice) "" else item.displayPrice
                holder.root.setOnClickListener { resultListener.onResultSelected(item) }
            }
        }
    }

    companion object {
        /**
         * The view types that get the title style in `onCreateViewHolder`.
         */
        const val HISTORY_HEADER = 0
        const val RESULT_HEADER = 3
    }
}
