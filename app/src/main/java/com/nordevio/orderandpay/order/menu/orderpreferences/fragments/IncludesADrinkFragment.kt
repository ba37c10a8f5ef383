/*
 * Shows drink choices grouped under expandable headers, plus a no-thanks header, and reports the
 * chosen drink or the refusal to the parent OrderPreferencesDialogFragment. The full list and the
 * no-thanks header id arrive as fragment arguments set by createInstance. drinksList keeps every
 * row, while displayList holds only the rows shown now, and DrinksAdapter renders displayList.
 * Tapping a header expands its rows or collapses them; tapping a product row goes through
 * onProductSelected, which records the selection and redraws the affected rows. The selection
 * fields are shared between the handlers and onBindViewHolder, which works out checked and
 * highlighted states from them on every bind.
 */
package com.nordevio.orderandpay.order.menu.orderpreferences.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.color
import extensions.drawable
import extensions.then
import app.orders.core.mvp.Presenter
import app.orders.core.order.menu.MenuCallback
import app.orders.core.order.menu.list.holders.MenuProductViewHolder
import app.orders.core.order.menu.list.holders.UnderlinedHeaderViewHolder
import app.orders.core.order.menu.preferences.drinks.IncludesADrinkPresenter
import app.orders.core.order.menu.preferences.drinks.IncludesADrinkView
import app.order.core.SelectedTableHolder
import extensions.gone
import extensions.show
import extensions.showIf
import helpers.showIfNotBlank
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.orderpreferences.OrderPreferencesDialogFragment
import kotlinx.android.synthetic.main.partial_drinks_recycler.*
import kotlinx.android.synthetic.main.partial_expandable_header.view.*
import kotlinx.android.synthetic.main.reusable_item_menu_cell.view.*
import timber.log.Timber

class IncludesADrinkFragment : WSFragment(), IncludesADrinkView, MenuCallback {

    companion object {
        /**
         * Stores the list under "drinks_list_extra" and the id under
         * "drinks_no_thanks_header_id_extra". onViewCreated reads the same keys, so both places
         * must change together.
         */
        fun createInstance(drinksList: List<DrinkItem>, noThanksHeaderId: Int): IncludesADrinkFragment {
            val fragment = IncludesADrinkFragment()
            val bundle = Bundle()
            // The list is copied into an ArrayList, which the bundle requires.
            bundle.putParcelableArrayList("drinks_list_extra", ArrayList<DrinkItem>(drinksList))
            bundle.putInt("drinks_no_thanks_header_id_extra", noThanksHeaderId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * One row of the list. type picks the layout in DrinksAdapter: 0 is an expandable header, 1 an
     * underlined header and 2 a product row. Any other value throws in onCreateViewHolder. Rows
     * are grouped under the type 0 header that comes before them in the list.
     */
    interface DrinkItem : Parcelable {
        val type: Int
        val headerId: Int
        val headerName: String?
        val headerDescription: String?
        val isNoThanks: Boolean
        val drinkIcon: String?
        val menuProduct: Product?
    }

    /**
     * Every row passed in, in argument order; onHeaderSelected slices it by index.
     */
    private lateinit var drinksList: List<DrinkItem>
    /**
     * The rows shown right now: only type 0 headers when collapsed, plus one header's rows when
     * expanded.
     */
    private lateinit var displayList: List<DrinkItem>
    private var selectedProduct: Product? = null
    /**
     * Index into displayList of the last selected product row, or -1 when there is none. It refers
     * to displayList as it was when the selection was made.
     */
    private var selectedPosition = -1
    /**
     * Header id of the group the current choice came from, or noThanksHeaderId after no-thanks; -1
     * before any choice.
     */
    private var selectedHeaderId = -1
    /**
     * Header id whose rows are shown, or -1 when all groups are collapsed.
     */
    private var expandedHeaderId = -1
    private var noThanksHeaderId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.partial_drinks_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the list argument is missing, the fragment removes itself and stops setup.
        // commitAllowingStateLoss lets the removal go through even after the state has been saved.
        drinksList = arguments
                ?.getParcelableArrayList<DrinkItem>("drinks_list_extra")
                ?.toMutableList() ?: run {
            Timber.e("Could not load fragment for includes a drink, drinks list empty")
            fragmentManager?.let {
                it.beginTransaction().apply {
                    remove(this@IncludesADrinkFragment)
                    commitAllowingStateLoss()
                }
            }
            return
        }

        // getInt gives 0 for a missing key, so this fallback only runs when arguments is null.
        noThanksHeaderId = arguments?.getInt("drinks_no_thanks_header_id_extra")
                ?: run {
            Timber.e("Could not load fragment for includes a drink, no thanks header id not found")
            fragmentManager?.let {
                it.beginTransaction()
                        .apply {
                            remove(this@IncludesADrinkFragment)
                            commitAllowingStateLoss()
                        }
            }
            return
        }
        // Starts collapsed. This is the first use of drinksAdapter, so it also creates the adapter
        // before it is attached below.
        collapseAll()

        partial_drinks_recycler.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = drinksAdapter
        }
    }

    override fun addFavourite(product: Product) {
    }

    /**
     * Opens the dietary screen on the host activity, passing the product id as a string. Nothing
     * opens if that activity is not a WSActivity.
     */
    override fun onInfoButtonClicked(productId: Long) {
        ((parentFragment as OrderPreferencesDialogFragment).activity as? WSActivity)?.showDietaryFragment(productId.toString())
    }

    override fun onProductSelected(product: Product, response: () -> Unit) {
        // An out-of-stock product only shows the parent's dialog and changes no selection state.
        if (!SelectedTableHolder.isInStock(product.productId)) {
            (parentFragment as? OrderPreferencesDialogFragment)?.showOOSDialog(product.productId)
        } else {
            // Finds the product's row in displayList. When the product has free text, that text
            // must match too, so rows of one product with different free text stay apart. The
            // result is -1 if no row matches.
            val j = displayList.indexOfFirst {
                if (product.freeText.isNullOrEmpty()) {
                    it.menuProduct != null && product.productId == it.menuProduct?.productId
                } else {
                    it.menuProduct != null &&
                            product.productId == it.menuProduct?.productId &&
                            product.freeText == it.menuProduct?.freeText
                }
            }

            // A chosen product always counts as coming from the group that is expanded now.
            val oldSelectedHeaderId = selectedHeaderId
            selectedHeaderId = expandedHeaderId

            // Update last selected.
            val oldPosition = selectedPosition
            selectedPosition = j
            // The old row is redrawn only when the group is unchanged, because rows of another
            // group are not in displayList.
            if (oldPosition != -1 && oldSelectedHeaderId == selectedHeaderId) {
                drinksAdapter.notifyItemChanged(oldPosition)
            }

            // Stores the chosen product and passes it to the parent. A -1 index finds no row and
            // only logs an error.
            displayList.getOrNull(j)?.let { selectedItem ->
                selectedProduct = selectedItem.menuProduct
                // Send the selected product.
                (parentFragment as OrderPreferencesDialogFragment).onDrinkSelected(selectedItem.menuProduct)
            } ?: Timber.e("Error selecting drink from menu")

            // Redraws the old and new group headers so their highlight follows selectedHeaderId,
            // then the last row and the newly checked product row.
            drinksAdapter.notifyItemChanged(displayList.indexOfFirst { oldSelectedHeaderId == it.headerId })
            drinksAdapter.notifyItemChanged(displayList.indexOfFirst { selectedHeaderId == it.headerId })
            drinksAdapter.notifyItemChanged(displayList.lastIndex)
            drinksAdapter.notifyItemChanged(selectedPosition)
        }
    }


    /**
     * Lazy, so it is created on first use, which is collapseAll in onViewCreated.
     */
    private val drinksAdapter by lazy { DrinksAdapter() }

    inner class DrinksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ExpandableHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * The view type comes straight from DrinkItem.type.
         */
        override fun getItemViewType(position: Int): Int {
            return displayList[position].type
        }

        override fun getItemCount(): Int = displayList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                when (viewType) {
                    0 ->
                        ExpandableHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.partial_expandable_header, parent, false))
                    1 -> UnderlinedHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reusable_underlined_header, parent, false))
                    2 -> MenuProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reusable_item_menu_cell, parent, false))
                    else -> throw IllegalStateException("Illegal view type")
                }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = displayList[position]
            when (holder.itemViewType) {
                // Expandable header: highlighted when its id equals selectedHeaderId, or when it
                // is the no-thanks header and no-thanks is chosen.
                0 -> {
                    val headerSelected: Boolean
                    val tableHeader: IncludesADrinkFragment.DrinksAdapter.ExpandableHeaderViewHolder
                    tableHeader = (holder as? ExpandableHeaderViewHolder) ?: return
                    headerSelected = selectedHeaderId == item.headerId
                    val isExpanded: Boolean
                    val noThanks: Boolean
                    isExpanded = (expandedHeaderId == item.headerId)
                    // True for every header while no-thanks is the choice. It only shows through
                    // the checkbox, which appears only on the no-thanks header.
                    noThanks = (selectedHeaderId == noThanksHeaderId)
                    // Update display values.
                    tableHeader.itemView.apply {
                        partial_expandable_start_icon.apply {
                            show()
                            setImageDrawable(drawable(context, item.drinkIcon))
                        }
                        partial_expandable_header_title.showIfNotBlank(item.headerName)
                        partial_expandable_header_separator_view.showIf { isExpanded }
                        partial_expandable_header_subtitle.apply {
                            showIf { isExpanded }
                            text = item.headerDescription
                        }
                        partial_expandable_header_arrow_icon.apply {
                            // The no-thanks header shows a checkbox instead of the arrow, and a
                            // tap on it selects no-thanks instead of expanding.
                            showIf { !item.isNoThanks }
                            setOnClickListener { onHeaderSelected(item.headerId) }
                            // The value after then is used when the condition holds, otherwise the
                            // one after ?:. An expanded header turns its arrow to 180 degrees and
                            // a collapsed one turns it back to 0.
                            animate().rotation(isExpanded then 180.0f ?: 0.0f).start()
                        }
                        partial_expandable_header_checkbox.apply {
                            showIf { item.isNoThanks }
                            isChecked = noThanks
                            setOnClickListener { onNoThanksSelected() }
                        }
                        setOnClickListener {
                            if (item.isNoThanks) onNoThanksSelected() else onHeaderSelected(item.headerId)
                        }
                    }
                    val selected = headerSelected || (item.isNoThanks && noThanks)
                    tableHeader.itemView.apply {
                        // Selected headers get the active colour on icon and title; all others get
                        // the placeholder colour.
                        partial_expandable_start_icon.setColorFilter(color(context, selected then R.color.nwsBodySgtCtrlActiveTextColor
                                ?: R.color.nwsBodyPlaceholderTextColor))
                        partial_expandable_header_title.setTextColor(color(context, selected then R.color.nwsBodySgtCtrlActiveTextColor
                                ?: R.color.nwsBodyPlaceholderTextColor))
                    }
                }
                1 -> (holder as? UnderlinedHeaderViewHolder)?.bind(item.headerName, item.headerDescription)
                // Product row: reuses the menu cell but hides quantity, promotion, price and
                // calories. It shows a checkbox that is ticked when this product equals
                // selectedProduct.
                2 -> {
                    (holder as? MenuProductViewHolder)?.apply {
                        item.menuProduct?.let { menuProduct ->
                            val menuCallback = this@IncludesADrinkFragment
                            val isSelected = menuProduct == selectedProduct
                            bind(menuProduct, menuCallback, false)
                            with(itemView) {
                                reusable_item_menu_quantity_text.gone()
                                reusable_item_menu_quantity_background_view.gone()
                                reusable_item_menu_promotion_text.gone()
                                reusable_item_menu_price_text.gone()
                                reusable_item_menu_calories_text.gone()
                                reusable_item_menu_checkbox.apply {
                                    show()
                                    isChecked = isSelected
                                    // A checkbox tap goes through onProductSelected with an empty
                                    // response, the same path as any other selection.
                                    setOnClickListener { menuCallback.onProductSelected(menuProduct) {} }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the presenter for the WSFragment base.
     */
    override fun createPresenter(): Presenter = IncludesADrinkPresenter()

    /**
     * Resets to the collapsed view, with no expanded header and only type 0 rows shown. The
     * current choice is kept.
     */
    private fun collapseAll() {
        expandedHeaderId = -1
        displayList = drinksList.filter { it.type == 0 }
        drinksAdapter.notifyDataSetChanged()
    }

    private fun onHeaderSelected(headerId: Int) {
        if (expandedHeaderId != headerId) {
            expandedHeaderId = headerId
            val headerIndex = drinksList.indexOfFirst { it.headerId == headerId }
            // A header at the end of the list has no rows after it, so only expandedHeaderId
            // changes and the display is left as it is.
            if (headerIndex == drinksList.lastIndex) {
                return
            }
            // Example: with rows H1, P, P, H2, P, H3 at indices 0 to 5, expanding H1 gives
            // headerIndex 0. The sublist of indices 1 to 4 finds H2 at 3, so H1, P, P, H2 and H3
            // are shown. Expanding H2 searches index 4 alone and finds no header, so
            // nextHeaderIndex is -1. The range then runs to 5, and H1, H2, P and H3 are shown.
            val nextHeader = drinksList.subList(headerIndex + 1, drinksList.lastIndex).firstOrNull { it.type == 0 }
            val nextHeaderIndex = drinksList.indexOfFirst { it == nextHeader }
            // Keep every header and show the rows from the expanded header up to the next one.
            displayList = drinksList.filterIndexed { index, drinkItem ->
                drinkItem.type == 0 ||
                        index in headerIndex..((nextHeaderIndex == -1) then drinksList.lastIndex ?: nextHeaderIndex)
            }
            drinksAdapter.notifyDataSetChanged()
            // Scrolls so the expanded header comes into view.
            partial_drinks_recycler.smoothScrollToPosition(displayList.indexOfFirst { it.headerId == expandedHeaderId })
        } else {
            // Tapping the expanded header again collapses every group.
            collapseAll()
        }
    }

    /**
     * Chooses no-thanks: collapses the list, selects the no-thanks header and clears the product.
     * It then tells the parent with a null drink and a true flag, and redraws every row so
     * checkboxes and highlights update.
     */
    private fun onNoThanksSelected() {
        collapseAll()
        expandedHeaderId = -1
        selectedHeaderId = noThanksHeaderId
        selectedProduct = null
        (parentFragment as OrderPreferencesDialogFragment).onDrinkSelected(null, true)
        drinksAdapter.notifyDataSetChanged()
    }

    override fun removeFavourite(product: Product) {
    }

    override fun showSnackbar(message: String) {
    }
}
