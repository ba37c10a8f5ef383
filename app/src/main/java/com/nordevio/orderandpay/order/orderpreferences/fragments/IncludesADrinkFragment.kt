/*
 * Shows the drinks step of the order preferences dialog as an accordion list: each drinks product
 * group is a collapsible header with its products below it, followed by a "no thanks" header with
 * a checkbox. onViewCreated flattens the parent dialog presenter's drinks submenu into allItems.
 * displayList is the filtered subset that the inner DrinksAdapter renders, and resetDisplayList
 * and onHeaderSelected rebuild it. Selection state lives in fragment fields that the adapter reads
 * while binding, and each choice is reported to the parent through onDrinkSelected. Product rows
 * are bound with this fragment as their MenuCallback, so checkbox and info taps come back to
 * onProductSelected and onInfoButtonClicked.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.menu.model.ProductGroup
import com.nordevio.orderandpay.order.orderpreferences.OrderPreferencesDialogFragment
import kotlinx.android.synthetic.main.partial_drinks_recycler.*
import kotlinx.android.synthetic.main.partial_expandable_header.view.*
import kotlinx.android.synthetic.main.reusable_item_menu_cell.view.*
import analytics.Analytics
import com.nordevio.orderandpay.VenueStore
import app.orders.core.order.menu.MenuCallback
import shared.app.core.order.menu.adapter.holders.MenuCellViewHolder
import app.orders.core.order.menu.list.holders.UnderlinedHeaderViewHolder
import com.nordevio.orderandpay.utils.LocationService
import settings.NNSettingsString
import helpers.showIfNotBlank
import extensions.color
import extensions.drawable
import extensions.layoutInflater
import extensions.gone
import extensions.show
import extensions.showIf
import logging.Logger

class IncludesADrinkFragment : Fragment(), MenuCallback
{
    // Re-reads and casts the parent on every access, so the fragment must be hosted as a child of
    // OrderPreferencesDialogFragment; any other parent makes this throw.
    private val orderPreferencesFragment get() = parentFragment as OrderPreferencesDialogFragment
    private val adapter by lazy { DrinksAdapter() }
    // Flat list of every header and product in menu order: each group header followed by its
    // products, with the no-thanks header last. It stays empty when the presenter has no drinks
    // submenu.
    private var allItems: List<DrinksViewCellsInterface> = listOf()
    // Rows currently shown: every header is always included, plus the products of the expanded
    // group. It must be assigned before the adapter is asked for its item count.
    private lateinit var displayList: List<DrinksViewCellsInterface>
    // Position of the selected product within displayList at the moment it was chosen, or -1
    // before any choice.
    private var selectedItemIndex = -1
    // Header ids are group positions and -1 means none. selectedHeaderId marks the group that owns
    // the current choice, and expandedHeaderId marks the open group.
    private var selectedHeaderId = -1
    private var expandedHeaderId = -1
    private var noThanksHeaderId = -1
    // Product whose checkbox is shown as checked; null when nothing or "no thanks" is chosen.
    private var selectedProduct: Product? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.partial_drinks_recycler, container, false)
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        val presenter = orderPreferencesFragment.presenter
        val drinksSubmenu = presenter.drinksSubmenu

        if (drinksSubmenu != null)
        {
            // Each group's groupHeaderId becomes its index, and the group is inserted ahead of its
            // products. Groups with 2 and 1 products give [G0, p, p, G1, p].
            allItems = drinksSubmenu.productGroups.flatMapIndexed { groupIndex, group ->
                    group.products.orEmpty()
                            .toMutableList<DrinksViewCellsInterface>()
                            .apply {
                                group.groupHeaderId = groupIndex
                                add(0, group) }
                }.toMutableList().apply {
                    // Add no thanks group to list
                    val noThanksGroup = ProductGroup(
                            noThanksIcon = drinksSubmenu.noThanksIcon,
                            headerTitle = NNSettingsString(
                                    "OrderPreferencesDialogNoThanksDrinkOption"))
                            .apply {
                                isNoThanksGroup = true
                                // The no-thanks header takes the id one past the last group, e.g.
                                // 2 for two groups, so it cannot match a group's id.
                                groupHeaderId = drinksSubmenu.productGroups.count()
                            }
                    add(noThanksGroup)
                }

            // When no no-thanks row is found, an analytics event is logged and the dialog closes
            // with an error, returning before the list or the adapter is set up.
            val noThanksOption = allItems.firstOrNull { it.isNoThanks }
            if (noThanksOption == null)
            {
                // Error state.
                Analytics.logEvent("Failed to add includes a drink fragment",
                        mutableMapOf("ProductId" to presenter.product.productId.toString()))
                presenter.dismissDialogWithError()
                return
            } else
            {
                noThanksHeaderId = noThanksOption.headerId
            }
        }

        // Starts collapsed with only headers shown. This must run before the adapter is attached,
        // because the adapter reads the lateinit displayList.
        resetDisplayList()

        view.findViewById<RecyclerView>(R.id.partial_drinks_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@IncludesADrinkFragment.adapter
        }
    }

    // Collapses every group by showing headers only and clearing the expanded id; the current
    // selection is left untouched.
    private fun resetDisplayList()
    {
        expandedHeaderId = -1
        displayList = allItems.filter { it.type == CELL_TYPE_HEADER }
        adapter.notifyDataSetChanged()
    }

    // Toggles a group: tapping the open header collapses everything, and any other header becomes
    // the only expanded one.
    private fun onHeaderSelected(headerId: Int)
    {
        if (expandedHeaderId == headerId)
        {
            resetDisplayList()
            return
        }

        expandedHeaderId = headerId
        val headerIndex = allItems.indexOfFirst { it.headerId == headerId }
        // The last row of allItems is the no-thanks header, which has no products, so only the
        // expanded id changes here and the shown rows stay as they were.
        if (headerIndex == allItems.lastIndex)
        {
            return
        }

        // The expanded section runs up to the next header, or to the end of the list
        val nextHeader = allItems.subList(headerIndex + 1, allItems.lastIndex)
                .firstOrNull { it.type == CELL_TYPE_HEADER }
        // The search range stops before lastIndex, so when the next header is the final no-thanks
        // row it is not found and the section runs to the end; headers are kept by the filter
        // either way. For [A, a1, a2, B, b1, NT], opening B gives [A, B, b1, NT] and opening A
        // gives [A, a1, a2, B, NT].
        val nextHeaderIndex = allItems.indexOfFirst { it == nextHeader }
        val sectionEnd = if (nextHeaderIndex == -1) allItems.lastIndex else nextHeaderIndex

        displayList = allItems.filterIndexed { index, item ->
            item.type == CELL_TYPE_HEADER || index in headerIndex..sectionEnd
        }
        adapter.notifyDataSetChanged()
        // Brings the opened header into view at its position in the shortened list.
        partial_drinks_recycler.smoothScrollToPosition(
                displayList.indexOfFirst { it.headerId == expandedHeaderId })
    }

    // Choosing "no thanks" collapses the list, clears the product choice and tells the parent with
    // a null drink and a true flag. The final refresh redraws the headers with the new selection.
    private fun onNoThanksSelected()
    {
        resetDisplayList()
        expandedHeaderId = -1
        selectedHeaderId = noThanksHeaderId
        selectedProduct = null
        orderPreferencesFragment.onDrinkSelected(null, true)
        adapter.notifyDataSetChanged()
    }

    // Opens the dietary info screen only when the dialog's activity is a WSActivity; otherwise the
    // tap does nothing.
    override fun onInfoButtonClicked(productId: Long)
    {
        (orderPreferencesFragment.activity as? WSActivity)?.showDietaryFragment(productId.toString())
    }

    override fun onProductSelected(product: Product, response: () -> Unit)
    {
        // An out-of-stock product opens the parent's out-of-stock dialog and leaves the selection
        // unchanged.
        if (!VenueStore.isInStock(product.productId))
        {
            orderPreferencesFragment.showOOSDialog(product.productId)
            return
        }

        // Matches by product id, and also by free text when the product carries any, so entries
        // that share an id but differ in free text stay distinct. The result is -1 when no shown
        // row matches.
        val newSelectedItemIndex = displayList.indexOfFirst {
            if (product.freeText.isNullOrEmpty())
                it.menuProduct?.productId == product.productId
            else
                it.menuProduct?.productId == product.productId && it.menuProduct?.freeText == product.freeText
        }
        val oldHeaderId = selectedHeaderId
        // The chosen product is taken to belong to the group that is currently expanded.
        selectedHeaderId = expandedHeaderId

        val oldIndex = selectedItemIndex
        selectedItemIndex = newSelectedItemIndex
        // The old product row is refreshed only when it was in the same group. Only one group is
        // open at a time, so rows of another group are no longer shown.
        if (oldIndex != -1 && oldHeaderId == selectedHeaderId)
        {
            adapter.notifyItemChanged(oldIndex)
        }

        val menuItem = displayList.getOrNull(newSelectedItemIndex)
        if (menuItem != null)
        {
            selectedProduct = menuItem.menuProduct
            orderPreferencesFragment.onDrinkSelected(menuItem.menuProduct, false)
        } else
        {
            // With no matching row the parent is not told, and only an error is logged.
            Logger.e(null, "Error selecting drink from menu")
        }

        // Both the previous and the new group headers are redrawn so that their highlight colours
        // follow the selection.
        val oldHeaderIndex = displayList.indexOfFirst { it.headerId == oldHeaderId }
        adapter.notifyItemChanged(oldHeaderIndex)

        val newHeaderIndex = displayList.indexOfFirst { it.headerId == selectedHeaderId }
        adapter.notifyItemChanged(newHeaderIndex)

        // The last shown row is the no-thanks header. It is redrawn so that its checkbox clears
        // once a product is picked.
        adapter.notifyItemChanged(displayList.lastIndex)
        adapter.notifyItemChanged(selectedItemIndex)
    }

    // These MenuCallback members do nothing in this list.
    override fun showSnackbar(message: String)
    {
    }

    override fun addFavourite(product: Product)
    {
    }

    override fun removeFavourite(product: Product)
    {
    }

    // Reads the fragment's displayList and selection fields directly, so each change to them needs
    // a notify call before it appears on screen.
    inner class DrinksAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
    {
        override fun getItemCount(): Int = displayList.size

        /**
         * The row type comes from the item itself and must match one of the codes in the companion
         * object.
         */
        override fun getItemViewType(position: Int): Int = displayList[position].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        {
            val inflater = parent.layoutInflater()

            return when (viewType)
            {
                CELL_TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.partial_expandable_header, parent, false))
                CELL_TYPE_UNDERLINED_HEADER -> UnderlinedHeaderViewHolder(inflater.inflate(R.layout.reusable_underlined_header, parent, false))
                CELL_TYPE_ITEM -> MenuCellViewHolder(inflater.inflate(R.layout.reusable_item_menu_cell, parent, false))
                else -> throw IllegalStateException("Illegal view type")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
        {
            val obj = displayList[position]

            when (holder.itemViewType)
            {
                CELL_TYPE_HEADER -> (holder as? HeaderViewHolder)?.run {

                    // A header is selected when it owns the current choice and expanded when it is
                    // open. isNoThanksCategory is whether "no thanks" is the current choice,
                    // whatever this row is.
                    val isSelectedCategory = obj.headerId == selectedHeaderId
                    val isExpandedCategory = obj.headerId == expandedHeaderId
                    val isNoThanksCategory = selectedHeaderId == noThanksHeaderId

                    itemView.run {

                        partial_expandable_start_icon.show()

                        partial_expandable_start_icon.run {
                            setImageDrawable(context.drawable(obj.drinkIcon))
                        }
                        partial_expandable_header_title.run {
                            showIfNotBlank(obj.headerName)
                        }
                        partial_expandable_header_separator_view.run {
                                // The separator and subtitle appear only under an open group
                                // header, never on the no-thanks row.
                                showIf { isExpandedCategory && !obj.isNoThanks }
                        }
                        partial_expandable_header_subtitle.run {
                                showIf { isExpandedCategory && !obj.isNoThanks }
                                text = obj.headerDescription
                        }
                        partial_expandable_header_arrow_icon.run {
                                // The no-thanks row has no arrow. On group rows the arrow toggles
                                // the group, and its rotation follows the expanded state.
                                showIf { !obj.isNoThanks }
                                setOnClickListener {

                                    onHeaderSelected(obj.headerId)
                                }
                                LocationService.rotateArrow(this, isExpandedCategory)
                        }
                        partial_expandable_header_checkbox.run {
                                // Only the no-thanks row shows a checkbox, and it is checked while
                                // "no thanks" is the choice.
                                showIf { obj.isNoThanks }
                                isChecked = isNoThanksCategory
                                setOnClickListener {

                                    onNoThanksSelected()
                                }
                        }
                        itemView.apply {
                            // Tapping the row body acts like its control: the no-thanks row is
                            // selected, and a group row toggles.
                            setOnClickListener {

                                if (obj.isNoThanks)
                                {
                                    onNoThanksSelected()
                                } else
                                {
                                    onHeaderSelected(obj.headerId)
                                }
                            }
                        }

                        // && binds before ||, so this is true for the selected group, or for the
                        // no-thanks row while "no thanks" is chosen.
                        val shouldHighlight = isSelectedCategory || obj.isNoThanks && isNoThanksCategory
                        partial_expandable_start_icon.setColorFilter(context.color(
                                if (shouldHighlight) R.color.nwsBodySgtCtrlActiveTextColor
                                else R.color.nwsBodyPlaceholderTextColor))
                        partial_expandable_header_title.setTextColor(context.color(
                                if (shouldHighlight) R.color.nwsBodySgtCtrlActiveTextColor
                                else R.color.nwsBodyPlaceholderTextColor))
                    }
                }

                CELL_TYPE_UNDERLINED_HEADER   -> (holder as? UnderlinedHeaderViewHolder)?.bindHeader(
                        obj.headerName, obj.headerDescription)
                CELL_TYPE_ITEM                -> (holder as? MenuCellViewHolder)?.run {
                    // A row without a product returns from onBindViewHolder entirely, leaving the
                    // holder as it was last bound.
                    val product = obj.menuProduct ?: return
                    val isSelected = obj.menuProduct == selectedProduct
                    // Passing this fragment as the callback routes the cell's taps to
                    // onProductSelected and onInfoButtonClicked.
                    this.bind(product, this@IncludesADrinkFragment, false)
                    itemView.run {
                        // Quantity, promotion, price and calorie views are hidden, and the
                        // selection checkbox is shown instead.
                        reusable_item_menu_quantity_text.gone()
                        reusable_item_menu_quantity_background_view.gone()
                        reusable_item_menu_promotion_text.gone()
                        reusable_item_menu_price_text.gone()
                        reusable_item_menu_calories_text.gone()
                        reusable_item_menu_calories_text_left.gone()
                        reusable_item_menu_checkbox.run {
                            show()
                            isChecked = isSelected
                            setOnClickListener {

                                // Tapping an already checked product does nothing, so from this
                                // row a choice can only be replaced, not cleared.
                                if (!isSelected)
                                {
                                    onProductSelected(product) {}
                                }
                            }
                        }
                    }
                }
            }
        }

        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    // These are the view-type codes returned by getItemViewType. Every item's type must be one of
    // them, or onCreateViewHolder throws.
    private companion object
    {
        const val CELL_TYPE_HEADER = 0
        const val CELL_TYPE_UNDERLINED_HEADER = 1
        const val CELL_TYPE_ITEM = 2
    }
}
