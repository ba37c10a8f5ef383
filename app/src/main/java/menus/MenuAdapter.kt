/*
 * Builds menu rows in code: a Space for spacer rows and a three-text row for all others. Menus and
 * sub-menus get fixed view types, while headers, spacers and products report their own. Binding
 * resets each reused holder before filling it, and every tap goes back to the presenter.
 */
package menus

import android.graphics.Typeface
import extensions.asListRow
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Menu
import com.nordevio.orderandpay.order.menu.model.MenuHeaderView
import com.nordevio.orderandpay.order.menu.model.MenuSpacerHeaderView
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.SubMenu
import extensions.dpToPx
import extensions.gone
import extensions.showIf
import settings.NNSettingsString
import stock.StockChecker

/**
 * The rows of one menu level: menus or sub-menus to open, and a sub-menu's group headers, spacers
 * and products (name, price, out of stock after the last stock check, the link to their dietary
 * information). Taps go to [presenter].
 */
class MenuAdapter(
    private val rows: List<Any>,
    private val presenter: MenuPresenter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Holder(val root: LinearLayout, val title: TextView, val detail: TextView, val info: TextView) : RecyclerView.ViewHolder(root)

    class SpacerHolder(val space: Space) : RecyclerView.ViewHolder(space)

    override fun getItemCount() = rows.size

    /**
     * Any row that is not a menu, sub-menu, header or spacer is cast to Product, so any other type
     * in rows throws ClassCastException.
     */
    override fun getItemViewType(position: Int): Int = when (val row = rows[position]) {
        is Menu -> MENU_ROW
        is SubMenu -> SUB_MENU_ROW
        is MenuHeaderView -> row.viewType()
        is MenuSpacerHeaderView -> row.viewType()
        else -> (row as Product).viewType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only SPACER_ROW gets a Space; every other type, header and product types included, gets
        // the text row.
        if (viewType == SPACER_ROW) return SpacerHolder(Space(parent.context))
        // Menu rows get 20sp titles and all others 16sp.
        val title = TextView(parent.context).apply { textSize = if (viewType == MENU_ROW) 20f else 16f }
        val detail = TextView(parent.context)
        val info = TextView(parent.context).apply { text = NNSettingsString("MenuProductInfoButtonText") }
        val root = LinearLayout(parent.context).asListRow().apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(detail)
            addView(info)
        }
        return Holder(root, title, detail, info)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is SpacerHolder) {
            // The height is set on each bind from the row's dp value, so a reused Space takes the
            // new row's height.
            holder.space.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (row as MenuSpacerHeaderView).height.dpToPx())
            return
        }
        holder as Holder
        // Alpha, the click listener and the info link are reset because holders are reused, which
        // stops a faded out-of-stock row from leaving a later row faded.
        holder.root.alpha = 1f
        holder.root.setOnClickListener(null)
        holder.info.gone()
        when (row) {
            is Menu -> bind(holder, row.name, null) { presenter.onMenuSelected(row) }
            is SubMenu -> bind(holder, row.headerText.orEmpty(), row.headerDescription) { presenter.goToAnotherSecondLevelMenuOrThirdLevelMenu(row) }
            is MenuHeaderView -> {
                // A header that cannot collapse gets no click listener, so a tap on it does
                // nothing.
                bind(holder, row.title, row.description, if (row.allowCollapse) ({ presenter.toggleGroup(row) }) else null)
                // Bold is set after bind because bind resets the typeface to the default.
                holder.title.setTypeface(null, Typeface.BOLD)
            }
            is Product -> {
                val inStock = StockChecker.isInStock(row.productId)
                val price = if (row.hidePrice) "" else row.displayPrice
                // Out of stock appends the setting's text to the price, and the trim means a
                // hidden price ("") leaves just that text.
                bind(holder, row.displayName, if (inStock) price else "$price ${NNSettingsString("ProductOutOfStockTitle")}".trim()) {
                    presenter.onProductSelected(row) {}
                }
                if (!inStock) holder.root.alpha = OUT_OF_STOCK_ALPHA
                holder.info.showIf { row.hasInfo }
                holder.info.setOnClickListener { presenter.onProductInfoSelected(row) }
            }
        }
    }

    private fun bind(holder: Holder, title: String, detail: String?, onClick: (() -> Unit)?) {
        holder.title.text = title
        holder.title.typeface = Typeface.DEFAULT
        holder.detail.text = detail
        holder.detail.showIf { !detail.isNullOrEmpty() }
        // A null onClick keeps the listener that onBindViewHolder cleared.
        onClick?.let { click -> holder.root.setOnClickListener { click() } }
    }

    companion object {
        /**
         * Row type values; MenuPresenter passes the two header types when it builds MenuHeaderView
         * rows.
         */
        const val GROUP_HEADER_ROW = 1
        const val PROMO_HEADER_ROW = 4
        const val SPACER_ROW = 3
        const val MENU_ROW = 10
        const val SUB_MENU_ROW = 11
        private const val OUT_OF_STOCK_ALPHA = 0.4f
    }
}
