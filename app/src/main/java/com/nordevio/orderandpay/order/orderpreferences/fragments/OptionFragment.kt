/*
 * Shows one group of choices in a list with a header, an optional collapse toggle and an optional
 * search box, and reports picks to the parent OrderPreferencesDialogFragment. Properties are set
 * before the view exists; onViewCreated copies initialChoicesList into filteredChoicesList, builds
 * the header, applies isExpanded and any pendingItemId. Picks of items with real ids are kept in
 * selectedItemIds and reported as indexes into initialChoicesList. Items with id -1 are portion
 * options, kept in additionalChoicesSelected keyed by portion index and reported to the parent's
 * presenter. Search narrows filteredChoicesList in place and refreshes recyclerAdapter.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import extensions.color
import extensions.dpToPx
import extensions.drawable
import extensions.then
import extensions.toast
import extensions.gone
import extensions.goneIf
import extensions.hideKeyboard
import extensions.show
import extensions.showIf
import extensions.updateMargins
import settings.NNSettingsInt
import settings.NNSettingsString
import helpers.afterTextChanged
import helpers.showIfNotBlank
import com.nordevio.orderandpay.utils.LocationService
import lib.app.core.util.ObservableList
import com.nordevio.orderandpay.utils.ObservableValue

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.orderpreferences.OrderPreferencesDialogFragment
import com.nordevio.orderandpay.order.orderpreferences.model.Option
import com.nordevio.orderandpay.order.orderpreferences.model.PortionChoices

/** Displays a list of choices as checkbox or radio items, with an optional collapsible header and search box. */
open class OptionFragment : Fragment() {

    /** All the choices in this fragment. */
    var initialChoicesList: List<SingleChoiceItemViewInterface> by ObservableValue<List<SingleChoiceItemViewInterface>>(ArrayList())

    var portionOptions: List<PortionChoices> by ObservableList<List<PortionChoices>>()

    /** The header text. */
    var header: String by ObservableValue("")

    /** The description/subtitle text. */
    var description: String by ObservableValue("")

    /** Whether choices in this fragment can be multiple selected. */
    var allowMultipleSelection: Boolean by ObservableValue(false)

    /** Whether this fragment can be collapsed by tapping its header. */
    var allowCollapse: Boolean by ObservableValue(false)

    /** Whether this fragment is currently expanded or collapsed. */
    var isExpanded: Boolean by ObservableValue(true)

    /** Whether to show the search input box. */
    var showSearchBox: Boolean by ObservableValue(false)

    /** The ids of the selected items. */
    var selectedItemIds: MutableList<Long> by ObservableValue<MutableList<Long>>(ArrayList())

    /** Id of an item to select once the view is created, or -1 for none. */
    var pendingItemId: Long = -1

    /**
     * Every refresh after a pick or a search goes through this adapter; while it is null those
     * refreshes are skipped because each call is null-safe.
     */
    var recyclerAdapter: ChoicesAdapter? = null

    /** This is the list used inside the recycler, narrowed down by the search box. */
    lateinit var filteredChoicesList: MutableList<SingleChoiceItemViewInterface>

    /** Minimum age for these choices; when not 0 an age restriction header can be shown. */
    var ageRestrictionLimit: Int by ObservableValue(0)

    /**
     * The layout is inflated without attaching, so the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_order_pref_options, container, false)

    /**
     * Turns the parent's semi-transparent view back on, undoing the hiding done by onResume or by
     * the age restriction header.
     */
    override fun onDetach() {
        super.onDetach()
        (parentFragment as? OrderPreferencesDialogFragment)?.setSemiTransparentViewVisibility(true)
    }

    /**
     * Updates selectedItemIds for a tapped id and reports every selected item's index in
     * initialChoicesList to the parent. With nothing selected, the id is added and reported at
     * once. In multi mode a tap toggles the id, up to a limit from settings. In single mode it
     * replaces the previous id. Example: ids [10,20,30], single mode, 20 selected, tap 30 gives
     * [30], the parent gets [2], and rows for 20 and 30 refresh. Calling this before onViewCreated
     * throws, because filteredChoicesList is lateinit.
     */
    fun onItemSelected(id: Long) {
        // Any explicit pick cancels a selection still waiting for the view.
        pendingItemId = -1
        if (selectedItemIds.isEmpty()) {
            selectedItemIds.add(id)
            recyclerAdapter?.notifyItemChanged(filteredChoicesList.indexOfFirst { it.id() == id })
            (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(
                selectedItemIds.map { initialChoicesList.indexOfFirst { choice -> choice.id() == it } }
            )
            return
        } else
            if (allowMultipleSelection) {
                // In multi mode, tapping an already selected item deselects it.
                if (selectedItemIds.contains(id))
                    selectedItemIds.remove(id)
                else
                    if (selectedItemIds.size < NNSettingsInt("BasketProductMaxAddOnsLimit"))
                        selectedItemIds.add(id)
                    else
                        NNSettingsString("BasketProductMaxAddOnsErrorMessage").toast()
            } else {
                // The old row's index must be found before clear(), while the previous id is still
                // the first entry.
                val oldIndex = filteredChoicesList.indexOfFirst { it.id() == selectedItemIds.first() }
                selectedItemIds.clear()
                selectedItemIds.add(id)
                recyclerAdapter?.notifyItemChanged(oldIndex)
            }
        val parent = (parentFragment as OrderPreferencesDialogFragment)
        // Indexes come from initialChoicesList, not the filtered list, so an active search does
        // not change what the parent receives.
        val singleSelectionIndexList = selectedItemIds.map { initialChoicesList.indexOfFirst { choice -> choice.id() == it } }
        parent.onChoiceSelected(singleSelectionIndexList)
        recyclerAdapter?.notifyItemChanged(filteredChoicesList.indexOfFirst { it.id() == id })
    }

    /**
     * The parent's semi-transparent view is shown only when there is no age limit.
     */
    override fun onResume() {
        super.onResume()
        (parentFragment as? OrderPreferencesDialogFragment)?.setSemiTransparentViewVisibility(ageRestrictionLimit == 0)
    }

    /**
     * Must run before any selection or search, because it initialises filteredChoicesList from the
     * full list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        filteredChoicesList = initialChoicesList.toMutableList()
        // With no choices and an age limit, the parent is told at once with an empty selection and
        // true as its second argument.
        if (initialChoicesList.isEmpty() && ageRestrictionLimit > 0)
            (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(emptyList(), true)
        // Title and separator show only for a non-blank header; the subtitle shows only for a
        // non-blank description.
        val headerLayout = requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
        val headerView = headerLayout.findViewById<View>(R.id.fragment_order_pref_option_title)
        if (allowCollapse)
            headerView.setOnClickListener(onExpandClickListener)
        headerView.findViewById<TextView>(R.id.partial_expandable_header_title).showIfNotBlank(header)
        headerView.findViewById<View>(R.id.partial_expandable_header_separator_view).showIf { header.isNotBlank() }
        val choiceDescText = headerView.findViewById<TextView>(R.id.partial_expandable_header_subtitle)
        // A description colour from the presenter's choice overrides the default; Color.parseColor
        // throws IllegalArgumentException on a string it cannot parse.
        choiceDescText.showIfNotBlank(description)
        (parentFragment as OrderPreferencesDialogFragment).presenter.choice?.choiceDescTextColour?.let { colour ->
            choiceDescText.setTextColor(Color.parseColor(colour))
        }

        // The arrow appears only when tapping the header can collapse the group.
        headerView.findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
                .showIf { allowCollapse }

        // Applies the stored state, so a fragment configured with isExpanded false starts
        // collapsed.
        applyExpandedState(isExpanded)

        // A pending id is applied only if it exists in the list; onItemSelected then resets
        // pendingItemId to -1.
        if (pendingItemId != -1L)
            if (filteredChoicesList.indexOfFirst { it.id() == pendingItemId } != -1)
                onItemSelected(pendingItemId)

        (parentFragment as? OrderPreferencesDialogFragment)?.let { fragment ->
            val hasSearch = showSearchBox
            // With a search box, the parent's subtitle is cut to one line ending in an ellipsis.
            // Otherwise it gets unlimited lines and no ellipsis, since then yields null when
            // false.
            fragment.requireView().findViewById<TextView>(R.id.order_preferences_base_subtitle).apply {
                maxLines = hasSearch.then { 1 } ?: Int.MAX_VALUE
                ellipsize = hasSearch.then { TextUtils.TruncateAt.END }
            }

        }

        if (showSearchBox) {
            // Touching the list hides the keyboard opened for the search field.
            requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
                    .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
                    .setOnTouchListener { _, _ ->
                        requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
                                .findViewById<EditText>(R.id.fragment_order_pref_option_search_edit_text)
                                .hideKeyboard()
                    }
            requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
                    .findViewById<Group>(R.id.fragment_order_pref_option_search_group).show()
            with(requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
                    .findViewById<EditText>(R.id.fragment_order_pref_option_search_edit_text)) {
                hint = NNSettingsString("OrderPreferencesMixersSearchHint")
                // Each edit rebuilds the filtered list from the full list by case-insensitive
                // substring match on mainText. For example, "co" keeps "Cola" and "Coconut". The
                // list is filled in place rather than replaced, so any holder of the same list
                // reference sees the new contents, and the view scrolls back to the top.
                afterTextChanged { newText ->
                    filteredChoicesList.clear()
                    filteredChoicesList.addAll(initialChoicesList.filter { it.mainText().contains(newText, true) }.toMutableList())
                    recyclerAdapter?.notifyDataSetChanged()
                    requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
                            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
                            .scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Flips isExpanded, rotates the arrow to 180 degrees when expanded and 0 when collapsed, then
     * shows or hides the list to match.
     */
    private val onExpandClickListener = View.OnClickListener {
        isExpanded = !isExpanded
        val layout = requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
        layout.findViewById<View>(R.id.fragment_order_pref_option_title)
                .findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
                .animate()
                .rotation(isExpanded.then(180f) ?: 0f)
                .start()
        applyExpandedState(isExpanded)
    }

    /** The selected option of each portion choice, keyed by the portion choice's index. */
    var additionalChoicesSelected: MutableMap<Int, Option> = LinkedHashMap()

    /**
     * Used by onSelect to find which portion an option belongs to; a portion's position in this
     * list is its key in additionalChoicesSelected.
     */
    var portionChoices: List<PortionChoices> = ArrayList()

    /**
     * Shows the header's clear control for portion idx. Tapping it removes that portion's option,
     * refreshes the list, detaches its own listener, hides itself and reports the remaining
     * options to the presenter. It is open so subclasses can replace it.
     */
    open fun setClearButton(layout: ConstraintLayout, idx: Int, additionalChoicesSelected: MutableMap<Int, Option>) {
        val clearButton = layout.findViewById<View>(R.id.fragment_order_pref_option_title)
                .findViewById<TextView>(R.id.partial_expandable_header_clear)
        clearButton.text = NNSettingsString("PreferencesAdditionalChoiceHeaderClearText")
        clearButton.show()
        clearButton.setOnClickListener {
            additionalChoicesSelected.remove(idx)
            layout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).adapter?.notifyDataSetChanged()
            layout.findViewById<View>(R.id.fragment_order_pref_option_title)
                    .findViewById<TextView>(R.id.partial_expandable_header_clear).setOnClickListener(null)
            layout.findViewById<View>(R.id.fragment_order_pref_option_title)
                    .findViewById<TextView>(R.id.partial_expandable_header_clear).gone()
            (parentFragment as OrderPreferencesDialogFragment).presenter.onPortionChoiceSelected(additionalChoicesSelected.values.toList())

        }
    }

    /**
     * Both lookups return -1 when the id is absent.
     */
    fun findFilteredIndex(id: Long) = filteredChoicesList.indexOfFirst { it.id() == id }
    fun findInitialIndex(id: Long) = initialChoicesList.indexOfFirst { it.id() == id }

    /**
     * Clones the layout's constraints and applies them back. When expanded, the list is visible
     * and the centre text gone; when collapsed, the reverse.
     */
    fun applyExpandedState(isExpanded: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout).let {
            ConstraintSet().apply {
                clone(it)
                setVisibility(R.id.fragment_order_pref_option_center_text, isExpanded.then(View.GONE) ?: View.VISIBLE)
                setVisibility(R.id.fragment_order_pref_option_recycler, isExpanded.then(View.VISIBLE) ?: View.GONE)
            }.applyTo(it)
        }

    }

    // View type 0 is a choice row; view type 1 is the age restriction header,
    // added after the choices only when there are none and ageRestrictionLimit is not 0.
    inner class ChoicesAdapter(val items: List<SingleChoiceItemViewInterface>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Adds one extra row only when there are no items and an age limit is set. For example, 0
         * items with a limit of 18 give a count of 1, where position 0 is the header.
         */
        override fun getItemCount() = items.size + ((ageRestrictionLimit == 0 || items.isNotEmpty()).then(0) ?: 1)

        /**
         * The header sits at position items.size, the only extra position; every other row is type
         * 0.
         */
        override fun getItemViewType(position: Int) =
                if (ageRestrictionLimit == 0 || items.isNotEmpty()) 0 else (position == items.lastIndex + 1).then(1) ?: 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val isNotLastItem = position < items.lastIndex
                    isNotLastItem.then((holder as? ChoiceViewHolder)?.run {
                        val item = items[position]
                        // Inside AddonFragment rows use the plus and minus quantity controls and
                        // the top price, and hide the extra price text and the checkbox.
                        val insideAddons = (this@OptionFragment is AddonFragment)
                        // Items with id -1 are portion options, so their checked state comes from
                        // additionalChoicesSelected instead of selectedItemIds.
                        val onlyOneCanBeChecked = item.id() != -1L
                        with(itemView) {
                            findViewById<TextView>(R.id.reusable_item_selection_extra).goneIf { insideAddons }
                            findViewById<TextView>(R.id.reusable_item_selection_extra).text = item.price()
                            findViewById<ImageView>(R.id.reusable_item_quantity_minus).showIf { insideAddons }
                            findViewById<ImageView>(R.id.reusable_item_quantity_add).showIf { insideAddons }
                            findViewById<TextView>(R.id.reusable_item_selection_top_price).showIf { insideAddons }
                            findViewById<TextView>(R.id.reusable_item_selection_top_price).text = item.price()
                            findViewById<TextView>(R.id.reusable_item_selection_subtitle).showIfNotBlank(item.secondaryText())
                            // Out of stock items are greyed out
                            if (item.isInStock().then { findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).buttonTintList = null } == null) {
                                // Reached only when isInStock is false: then yields null, so the
                                // title, extra text, subtitle and checkbox turn grey. In stock,
                                // the checkbox tint is cleared instead.
                                findViewById<TextView>(R.id.reusable_item_selection_title).setTextColor(context.color(R.color.cell_oos_grey))
                                findViewById<TextView>(R.id.reusable_item_selection_extra).setTextColor(context.color(R.color.cell_oos_grey))
                                findViewById<TextView>(R.id.reusable_item_selection_subtitle).setTextColor(context.color(R.color.cell_oos_grey))
                                // mutate() gives this checkbox its own drawable state, so the grey
                                // tint does not spread to other views sharing the drawable.
                                findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).buttonDrawable?.mutate()
                                        ?.setTint(context.color(R.color.cell_oos_grey))
                            }
                            findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).apply {
                                goneIf { insideAddons }
                                // The checkbox style follows the selection mode: multi-choice when
                                // several items may be picked, single-choice otherwise.
                                buttonDrawable = context?.drawable(allowMultipleSelection.then { R.drawable.multi_choice_checkbox }
                                        ?: R.drawable.single_choice_checkbox)
                                isEnabled = item.isInStock()
                                // Real ids are checked from selectedItemIds; portion options are
                                // checked when their Option is one of the chosen values.
                                isChecked = onlyOneCanBeChecked.then { selectedItemIds.contains(item.id()) }
                                        ?: (additionalChoicesSelected.values.contains(item as? Option))
                                setOnClickListener { onSelect(item) }
                            }
                            findViewById<View>(R.id.reusable_item_selection_view).setOnClickListener { onSelect(item) }
                            LocationService.setProductIcons(
                                    findViewById<TextView>(R.id.reusable_item_selection_title),
                                    item.mainText(),
                                    0,
                                    item.iconIds(),
                                    item.leadingIconIds(),
                                    item.isInStock()
                            )
                            // The quantity exists only inside these listeners and restarts at 0 on
                            // each bind; nothing here stores it in the fragment.
                            var quantity = 0
                            val limit = NNSettingsInt("BasketMaxQuantity")
                            findViewById<ImageView>(R.id.reusable_item_quantity_minus).apply {
                                alpha = 0.3f
                                setOnClickListener {
                                    // The count never goes below 0. Reaching 0 dims the minus
                                    // button and shrinks the control back to 32dp without the
                                    // count.
                                    if (quantity > 0) {
                                        quantity--
                                        itemView.findViewById<TextView>(R.id.reusable_item_menu_quantity_text).text = quantity.toString()
                                        if (quantity == 0) {
                                            alpha = 0.3f
                                            toggleQuantityCount(View.GONE, 32)
                                        }
                                    }
                                }
                            }
                            findViewById<ImageView>(R.id.reusable_item_quantity_add).setOnClickListener {
                                // The count stops at BasketMaxQuantity. The first increment
                                // brightens the minus button and widens the control to 96dp to
                                // show the count.
                                if (quantity < limit) {
                                    quantity++
                                    itemView.findViewById<TextView>(R.id.reusable_item_menu_quantity_text).text = quantity.toString()
                                    if (quantity == 1) {
                                        itemView.findViewById<ImageView>(R.id.reusable_item_quantity_minus).alpha = 1f
                                        toggleQuantityCount(View.VISIBLE, 96)
                                    }
                                }
                            }
                        }
                    })
                }
                // The age header hides the parent's semi-transparent view while it is shown.
                1 -> (holder as? HeaderViewHolder)?.apply {
                    (parentFragment as OrderPreferencesDialogFragment).setSemiTransparentViewVisibility(false)
                    with(itemView) {
                        findViewById<TextView>(R.id.reusable_underlined_header_title_text).updateMargins(top = dpToPx(34))
                        // The icon name is built from the limit; for example, 18 gives
                        // "icn_item_18_years".
                        LocationService.setProductIcons(
                                findViewById<TextView>(R.id.reusable_underlined_header_title_text),
                                NNSettingsString("AlcoholRestrictionTitleText"),
                                0,
                                listOf("icn_item_${ageRestrictionLimit}_years"),
                                emptyList(),
                                colour = R.color.nwsMainTitleSectionHeaderTextColor
                        )
                        val secondaryText = findViewById<TextView>(R.id.reusable_underlined_header_secondary_text)
                        secondaryText.show()
                        LocationService.getFormattedAgeRestrictionBodyText(ageRestrictionLimit).into(secondaryText)
                        show()
                    }
                }
            }
        }

        /**
         * Type 0 inflates a choice row and type 1 the underlined header; any other type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> ChoiceViewHolder(LayoutInflater.from(this@OptionFragment.context).inflate(R.layout.reusable_item_selection, parent, false))
            1 -> HeaderViewHolder(LayoutInflater.from(this@OptionFragment.context).inflate(R.layout.reusable_underlined_header, parent, false))
            else -> throw IllegalStateException()
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ChoiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Does nothing inside AddonFragment. Real ids go to onItemSelected. An Option with id -1
         * is stored as its portion's single pick, replacing any earlier pick, and the presenter
         * receives all picked options.
         */
        fun onSelect(item: SingleChoiceItemViewInterface) {
            if (this@OptionFragment is AddonFragment) return
            if (item.id() != -1L) {
                onItemSelected(item.id())
                return
            }
            // Items without an id are portion options: remember the one picked for its portion choice
            val option = item as? Option
            // The tapped row's position is read before the lookups, for the refresh at the end.
            val position = adapterPosition
            if (option == null) return
            // Finds the first portion that contains an option equal to the tapped one; it returns
            // if no portion does.
            val choices = portionChoices.firstOrNull { portion -> portion.options.firstOrNull { it == option } != null } ?: return
            // Each portion's layout carries its PortionChoices as a view tag, which is how the
            // matching list is found.
            val layout = requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout)
                    .findViewWithTag<ConstraintLayout>(choices) ?: return
            val index = portionChoices.indexOf(choices)
            if (additionalChoicesSelected[index] == null) {
                additionalChoicesSelected[index] = option
            } else {
                // Replacing a pick refreshes the old row by its index in the portion's options.
                // For example, with options [A,B,C], A picked and C tapped, the map gets C and row
                // 0 refreshes; C's row refreshes at the end.
                val previousOption = additionalChoicesSelected[index]
                val previousIndex = choices.options.indexOf(previousOption)
                additionalChoicesSelected[index] = option
                layout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).adapter?.notifyItemChanged(previousIndex)
            }
            setClearButton(layout, index, additionalChoicesSelected)
            (parentFragment as OrderPreferencesDialogFragment).presenter.onPortionChoiceSelected(additionalChoicesSelected.values.toList())
            layout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).adapter?.notifyItemChanged(position)
        }

        /**
         * beginDelayedTransition must come before applyTo, so the width and count-visibility
         * change animates instead of jumping.
         */
        fun toggleQuantityCount(visibility: Int, widthDp: Int) {
            TransitionManager.beginDelayedTransition(itemView.findViewById<ConstraintLayout>(R.id.reusable_item_selection_layout))
            ConstraintSet().apply {
                clone(itemView.findViewById<ConstraintLayout>(R.id.reusable_item_selection_layout))
                constrainWidth(R.id.reusable_item_quantity_background_view, dpToPx(widthDp))
                setVisibility(R.id.reusable_item_menu_quantity_text, visibility)
            }.applyTo(itemView.findViewById<ConstraintLayout>(R.id.reusable_item_selection_layout))
        }
    }
}
