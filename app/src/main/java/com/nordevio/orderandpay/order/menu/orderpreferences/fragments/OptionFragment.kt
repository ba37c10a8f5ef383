/*
 * Shows a list of choices inside the order preferences dialog, with optional search, collapse and
 * age-restriction header, plus extra collapsible portion sections built from settings.
 * onViewCreated reads the arguments Bundle written by createInstance, then wires the main
 * RecyclerView and one inflated section per portion option whose settings object is found. Taps
 * reach ItemClickListener, which sends choices with a real id to toggleChoice and id -1 options to
 * selectPortionOption. Both methods update shared selection state (selectedIds, selectedOptions),
 * refresh the affected rows and report the result to the parent OrderPreferencesDialogFragment.
 * The parent must be that dialog fragment, since several calls cast parentFragment to it without a
 * check.
 */
package com.nordevio.orderandpay.order.menu.orderpreferences.fragments

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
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
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.Option
import com.nordevio.orderandpay.order.menu.model.PortionChoices
import com.nordevio.orderandpay.order.menu.model.PortionOption
import com.nordevio.orderandpay.order.menu.orderpreferences.OrderPreferencesDialogFragment

import extensions.color
import extensions.dpToPx
import extensions.drawable
import extensions.orZero
import extensions.then
import extensions.toast
import settings.NNSettingsInt
import core.utils.NNSettingsObject
import settings.NNSettingsString
import helpers.afterTextChanged
import extensions.isNotNullOrEmpty
import helpers.showIfNotBlank
import extensions.gone
import extensions.hideKeyboard
import extensions.show
import extensions.showIf
import extensions.updateMargins
import helpers.ProductIcons

import timber.log.Timber

/**
 * The fragment is built through createInstance, because onViewCreated reads every setting from its
 * arguments and removes itself if the choice list is missing.
 */
class OptionFragment : Fragment() {

    /**
     * Full, unfiltered choice list. Indices reported to the parent are positions in this list,
     * whatever the search filter shows.
     */
    lateinit var initialChoices: List<OptionItem>
    /**
     * The main adapter holds this same MutableList, so the search handler edits it in place with
     * clear and addAll instead of replacing it.
     */
    lateinit var filteredChoices: MutableList<OptionItem>
    /**
     * Read from arguments. Each entry may yield one extra section, but only when a matching
     * settings object exists.
     */
    var portionOptions: List<PortionOption>? = null
    var adapter: ChoiceAdapter? = null
    var allowMultipleSelection: Boolean = false
    var allowCollapse: Boolean = false
    var expanded: Boolean = true
    var showSearchBox: Boolean = false
    var ageLimit = 0

    /**
     * One entry per section actually inflated, in creation order. An entry's index here is its key
     * in selectedOptions, and the entry itself is the tag on its section layout.
     */
    var portionChoicesList: MutableList<PortionChoices> = mutableListOf()
    /**
     * Keyed by each portion section's generated view id. Sections start at false (collapsed).
     */
    var expandedStates = mutableMapOf<Int, Boolean>()

    /**
     * At most one chosen Option per portion section, keyed by that section's index in
     * portionChoicesList.
     */
    var selectedOptions: MutableMap<Int, Option> = mutableMapOf()
    /**
     * Ids of chosen main-list items. In single-selection mode it holds at most one id.
     */
    var selectedIds: MutableList<Long> = mutableListOf()
    /**
     * -1 means no default. toggleChoice resets it to -1, so the default applies only once.
     */
    var defaultSelectionId = -1L

    /**
     * Shows or hides one portion section's list and subtitle, then updates the footer text on the
     * last section.
     */
    fun applyExpandedState(expanded: Boolean, optionLayout: ConstraintLayout) {
        val optionSet = ConstraintSet()
        optionSet.clone(optionLayout)
        // Visibility goes through a cloned ConstraintSet, so the change is applied together with
        // the layout's constraints at applyTo.
        optionSet.setVisibility(
            optionLayout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).id,
            expanded.then(View.VISIBLE) ?: View.GONE
        )

        // The subtitle shows only while expanded and only if it has text, so a collapsed or
        // empty-description section shows just its title row.
        optionLayout.findViewById<View>(R.id.fragment_order_pref_option_title)
            .findViewById<TextView>(R.id.partial_expandable_header_subtitle)
            .showIf { expanded && optionLayout.findViewById<View>(
                R.id.fragment_order_pref_option_title)
                .findViewById<TextView>(R.id.partial_expandable_header_subtitle)
                .text.isNotBlank() }

        optionSet.applyTo(optionLayout)
        optionLayout.setConstraintSet(null)

        // The footer check runs only when every portion option produced a section. Example: 2
        // options but one settings object missing gives size 1 against 2, and the footer is left
        // as is.
        val numberOfExpandedOption = portionChoicesList.size
        if (numberOfExpandedOption == portionOptions?.size) {
            val lastOption = portionChoicesList.lastOrNull()
            // The footer sits on the last section, found by its tag. It shows only when all
            // sections are collapsed: states {a:false, b:true} hide it, and {a:false, b:false}
            // show it.
            lastOption?.let { portionChoices ->
                requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout)
                    .findViewWithTag<View>(portionChoices)
                    ?.findViewById<TextView>(R.id.fragment_order_pref_option_center_text)
                    ?.showIf { expandedStates.values.all { !it } } }
        }
    }

    /**
     * Updates selectedIds for a main-list item, refreshes the rows by their filtered position, and
     * sends the parent the matching initialChoices indices.
     */
    fun toggleChoice(id: Long) {
        defaultSelectionId = -1
        // First selection in either mode: add the id and report at once.
        if (selectedIds.isEmpty()) {
            selectedIds.add(id)
            adapter?.notifyItemChanged(indexOfFiltered(id))
            (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(selectedIds.map { id -> initialIndexOf(id) })
        } else {
            // Multi-select toggles membership. Removing is always allowed, but adding stops at the
            // configured limit.
            if (allowMultipleSelection) {
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id)
                } else {
                    // Example: with a limit of 3 and three ids already chosen, a fourth tap shows
                    // the error toast and selectedIds is unchanged. The parent is still notified
                    // below with the same list.
                    if (selectedIds.size < NNSettingsInt("BasketProductMaxAddOnsLimit")) selectedIds.add(id)
                    else toast(NNSettingsString("BasketProductMaxAddOnsErrorMessage"))
                }
            } else {
                // Single select replaces the chosen id. The old row's position is taken before
                // clearing, so it can be redrawn unchecked.
                val previousSelectedIndex = indexOfFiltered(selectedIds.first())
                selectedIds.clear()
                selectedIds.add(id)
                adapter?.notifyItemChanged(previousSelectedIndex)
            }
            (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(selectedIds.map { id -> initialIndexOf(id) })
            // Redraws the tapped row after the parent is notified, so its checkbox matches
            // selectedIds.
            adapter?.notifyItemChanged(indexOfFiltered(id))
        }
    }

    /**
     * Switches the main section between its list (expanded) and its center text (collapsed). The
     * two views are never visible together.
     */
    fun updateMainOptionsVisibility(isExpanded: Boolean) {
        val optionSet = ConstraintSet()
        optionSet.clone(
            requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout)
        )
        optionSet.setVisibility(R.id.fragment_order_pref_option_center_text, isExpanded.then(View.GONE) ?: View.VISIBLE)
        optionSet.setVisibility(R.id.fragment_order_pref_option_recycler, isExpanded.then(View.VISIBLE) ?: View.GONE)
        optionSet.applyTo(requireView().findViewById(R.id.fragment_order_pref_main_options_layout))
        requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_main_options_layout).setConstraintSet(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_pref_options, container, false)

    /**
     * When detached, the parent's semi-transparent view is turned back on, whatever the age limit.
     */
    override fun onDetach() {
        super.onDetach()
        (parentFragment as? OrderPreferencesDialogFragment)?.setSemiTransparentViewVisibility(true)
    }

    /**
     * Age-limited lists hide the parent's semi-transparent view. Binding the age header row also
     * hides it.
     */
    override fun onResume() {
        super.onResume()
        (parentFragment as? OrderPreferencesDialogFragment)?.setSemiTransparentViewVisibility(ageLimit == 0)
    }

    /**
     * Order matters here. Arguments fill the fields first, the adapter is created before the
     * default selection is toggled, and portion sections are added last so each can chain below
     * the one before it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the list is missing, the fragment logs an error, removes itself with a
        // state-loss-tolerant commit, and returns before any lateinit field is set.
        val choicesAttribute = arguments?.getParcelableArrayList<OptionItem>(OPTION_LIST_EXTRA)?.toMutableList()

        if (choicesAttribute == null) {
            Timber.e("Could not load fragment with single options")
            fragmentManager?.let {
                val transaction = it.beginTransaction()
                transaction.remove(this)
                transaction.commitAllowingStateLoss()
            }
            return
        }
        initialChoices = choicesAttribute
        // A separate copy, so filtering never changes initialChoices.
        filteredChoices = choicesAttribute.toMutableList()
        portionOptions = arguments?.getParcelableArrayList<PortionOption>(OPTION_LIST_PORTIONS_EXTRA)
        allowMultipleSelection = arguments?.getBoolean(OPTION_ALLOW_MULTIPLE_SELECTION_EXTRA, false) ?: false
        allowCollapse = arguments?.getBoolean(OPTION_ALLOW_COLLAPSE_EXTRA, false) ?: false
        expanded = arguments?.getBoolean(OPTION_START_EXPANDED_EXTRA, true) ?: true
        showSearchBox = arguments?.getBoolean(OPTION_SHOW_SEARCH_BOX, false) ?: false

        val headerAttribute = arguments?.getString(OPTION_HEADER_EXTRA).orEmpty()
        val descriptionAttribute = arguments?.getString(OPTION_DESCRIPTION_EXTRA).orEmpty()
        // The -1 fallback applies only when arguments is null. createInstance always writes this
        // key.
        defaultSelectionId = arguments?.getLong(OPTION_LIST_DEFAULT_SELECTION_ID) ?: -1
        ageLimit = arguments?.getInt(OPTION_AGE_LIMIT_EXTRA).orZero()

        // An age-limited fragment with nothing to choose reports an empty selection right away,
        // passing true as the second argument.
        if (initialChoices.isEmpty() && ageLimit > 0) (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(listOf(), true)

        // Used only when allowCollapse is set. It flips expanded, turns the arrow to 180 or 0
        // degrees, and swaps list and center text.
        val setExpanded = View.OnClickListener {
            expanded = !expanded
            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<View>(R.id.fragment_order_pref_option_title)
            .findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
            .animate().rotation(expanded.then(180f) ?: 0f).start()
            updateMainOptionsVisibility(expanded)
        }

        // The adapter wraps filteredChoices, the list the search handler edits.
        adapter = ChoiceAdapter(filteredChoices)
        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@OptionFragment.adapter
        }

        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<TextView>(R.id.fragment_order_pref_option_center_text)
            .text = NNSettingsString("AddonsExpandOptionsText")

        // Applies the starting state from OPTION_START_EXPANDED_EXTRA before any click.
        updateMainOptionsVisibility(expanded)

        val optionViewTitle = requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<View>(R.id.fragment_order_pref_option_title)
        // Without allowCollapse the title takes no clicks, and its arrow is hidden further down.
        if (allowCollapse) optionViewTitle.setOnClickListener(setExpanded)
        optionViewTitle.findViewById<TextView>(R.id.partial_expandable_header_title)
            .showIfNotBlank(headerAttribute)
        optionViewTitle.findViewById<View>(R.id.partial_expandable_header_separator_view)
            .showIf { headerAttribute.isNotBlank() }
        optionViewTitle.findViewById<TextView>(R.id.partial_expandable_header_subtitle)
            .showIfNotBlank(descriptionAttribute)

        // The default id is toggled only if it is in the list. toggleChoice then reports it to the
        // parent as the first selection.
        if (defaultSelectionId != -1L) {
            val selectedIndex = filteredChoices.indexOfFirst { it.id() == defaultSelectionId }
            if (selectedIndex != -1) {
                toggleChoice(defaultSelectionId)
            }
        }

        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<View>(R.id.fragment_order_pref_option_title)
            .findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
            .showIf { allowCollapse }

        (parentFragment as? OrderPreferencesDialogFragment)?.apply {
            // With search on, the parent's subtitle is cut to one line with an ellipsis. Otherwise
            // lines are unlimited and ellipsize is cleared.
            requireView().findViewById<TextView>(R.id.order_preferences_base_subtitle).apply {
                maxLines = showSearchBox.then(1) ?: Integer.MAX_VALUE
                ellipsize = showSearchBox.then(TextUtils.TruncateAt.END)
            }
        }

        // Search mode: focus goes to the list, touching the list hides the keyboard, and the
        // search group is shown.
        if (showSearchBox) {
            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).requestFocus()

            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).setOnTouchListener { _, _ ->
                    requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                        .findViewById<EditText>(R.id.fragment_order_pref_option_search_edit_text)
                        .hideKeyboard()
                }

            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                .findViewById<Group>(R.id.fragment_order_pref_option_search_group).show()

            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                .findViewById<EditText>(R.id.fragment_order_pref_option_search_edit_text).apply {
                    hint = NNSettingsString("OrderPreferencesMixersSearchHint")
                    // Each text change rebuilds filteredChoices from initialChoices with a
                    // case-insensitive substring match on mainText. Example: "gin" keeps "Tonic &
                    // Gin" and "GINGER ale". The list then scrolls to the top.
                    afterTextChanged {
                        filteredChoices.clear()
                        filteredChoices.addAll(initialChoices.filter { option -> option.mainText().contains(it, true) })
                        adapter?.notifyDataSetChanged()
                        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).scrollToPosition(0)
                    }
                }
        }

        // Each portion option becomes a section only if a settings object keyed by its feature
        // exists. Options without one are skipped silently.
        portionOptions?.takeIf { it.isNotNullOrEmpty() }?.let { options ->
            var optionString = ""
            options.forEachIndexed { index, option ->
                NNSettingsObject("AdditionalPortionOption${option.feature}", PortionChoices::class.java)?.let { choicesData ->
                    portionChoicesList.add(choicesData)
                    // Features are joined with no separator to build the footer text key. Example:
                    // features 1 and 2 give "AdditionalFooterText12".
                    optionString += "${option.feature}"
                    val optionSet = ConstraintSet()
                    val inflater = LayoutInflater.from(context)
                    (inflater.inflate(
                        R.layout.reusable_preferences_options_view,
                        view.parent as? ViewGroup,
                        false
                    ) as? ConstraintLayout)?.let { optionLayout ->
                        optionLayout.id = View.generateViewId()
                        // The tag is how applyExpandedState, selectPortionOption and later
                        // sections find this layout again.
                        optionLayout.tag = choicesData
                        requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout).addView(optionLayout)

                        optionSet.clone(requireView().findViewById(R.id.fragment_order_pref_options_layout))
                        // The first section is pinned 10dp below the main options layout. Each
                        // later one is pinned 10dp below the section before it, found by the
                        // second-to-last tag.
                        if (portionChoicesList.size == 1) {
                            optionSet.connect(optionLayout.id, ConstraintSet.TOP, requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).id, ConstraintSet.BOTTOM, 10.dpToPx())
                        } else {
                            optionSet.connect(optionLayout.id, ConstraintSet.TOP, requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout).findViewWithTag<ViewGroup>(portionChoicesList[portionChoicesList.size - 2]).id, ConstraintSet.BOTTOM, 10.dpToPx())
                        }
                        optionSet.applyTo(requireView().findViewById(R.id.fragment_order_pref_options_layout))

                        // Expands or collapses this portion section
                        val listener = View.OnClickListener {
                            val isExpanded = !(expandedStates[optionLayout.id] ?: false)
                            expandedStates[optionLayout.id] = isExpanded
                            applyExpandedState(isExpanded, optionLayout)
                        }

                        optionLayout.findViewById<View>(R.id.fragment_order_pref_option_title).apply {
                            setOnClickListener(listener)
                            findViewById<TextView>(R.id.partial_expandable_header_title).showIfNotBlank(choicesData.title())
                            findViewById<View>(R.id.partial_expandable_header_separator_view).show()
                            findViewById<TextView>(R.id.partial_expandable_header_subtitle).apply {
                                text = choicesData.subText()
                                showIfNotBlank(choicesData.subText()
                                )
                            }
                        }

                        optionLayout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).apply {
                            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            adapter = ChoiceAdapter(choicesData.options)
                            visibility = View.VISIBLE
                        }

                        // Only the last section gets the footer text. If the last option had no
                        // settings object, this code never runs and no footer is set.
                        if (index == options.lastIndex)
                            optionLayout.findViewById<TextView>(R.id.fragment_order_pref_option_center_text)
                                .text = NNSettingsString("AdditionalFooterText$optionString")

                        // Each section starts collapsed. Its click listener then flips the stored
                        // state.
                        expandedStates[optionLayout.id] = false
                        applyExpandedState(false, optionLayout)
                    }
                }
            }
        }
    }

    /**
     * Records one choice per portion section. The section is found as the first whose options
     * contain the tapped Option. If it has no layout, the method returns before changing anything.
     */
    fun selectPortionOption(option: Option, position: Int) {
        val choiceData = portionChoicesList.firstOrNull {
            choiceData -> choiceData.options.contains(option) } ?: return
        val optionLayout = (requireView().findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout)
            .findViewWithTag<View>(choiceData) ?: return) as ConstraintLayout
        // This index keys selectedOptions, so picking a second option in the same section replaces
        // the first.
        val index = portionChoicesList.indexOf(choiceData)

        // When an option replaces another, the old row is redrawn so its checkbox clears.
        if (selectedOptions[index] == null) {
            selectedOptions[index] = option
        } else {
            val oldOption = selectedOptions[index]
            val oldOptionIndex = choiceData.options.indexOf(oldOption)
            selectedOptions[index] = option
            optionLayout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).adapter?.notifyItemChanged(oldOptionIndex)
        }

        // The clear action removes this section's choice, redraws all rows, hides itself and its
        // listener, and reports the remaining choices to the parent.
        optionLayout.findViewById<View>(R.id.fragment_order_pref_option_title)
            .findViewById<TextView>(R.id.partial_expandable_header_clear).apply {
                text = NNSettingsString("PreferencesAdditionalChoiceHeaderClearText")
                show()
                setOnClickListener {
                selectedOptions.remove(index)
                optionLayout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).adapter?.notifyDataSetChanged()
                optionLayout.findViewById<View>(R.id.fragment_order_pref_option_title).findViewById<TextView>(
                    R.id.partial_expandable_header_clear).setOnClickListener(null)
                optionLayout.findViewById<View>(R.id.fragment_order_pref_option_title).findViewById<TextView>(
                    R.id.partial_expandable_header_clear).gone()
                (parentFragment as OrderPreferencesDialogFragment).onPortionChoiceSelected(selectedOptions.values.toList()) }
            }

        (parentFragment as OrderPreferencesDialogFragment).onPortionChoiceSelected(selectedOptions.values.toList())
        // Redraws the tapped row at the given adapter position so its checkbox shows as checked.
        val recyclerView = optionLayout.findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
        recyclerView.adapter?.notifyItemRangeChanged(position, 1)
    }

    /**
     * Position in the currently shown list, or -1 when the search filter hides the id.
     */
    fun indexOfFiltered(id: Long): Int = filteredChoices.indexOfFirst { it.id() == id }

    /**
     * Position in the full list. These indices are what the parent receives.
     */
    fun initialIndexOf(id: Long): Int = initialChoices.indexOfFirst { it.id() == id }

    /**
     * Serves both the main list (OptionItem) and each portion section (its Option list). How a row
     * is checked depends on whether the item's id is -1.
     */
    inner class ChoiceAdapter(val items: List<OptionItem>)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 0 is a choice row and 1 is the age-restriction header. Any other type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> ChoiceViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.reusable_item_selection, parent, false)
                )
                1 -> HeaderViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.reusable_underlined_header, parent, false)
                )
                else -> throw IllegalStateException()
            }
        }

        // An age restriction header row is added when there are no choices to show
        override fun getItemCount(): Int = items.size + (((ageLimit == 0 || items.isNotEmpty())).then(0) ?: 1)

        /**
         * The header index is lastIndex + 1. Example: an empty list gives -1 + 1 = 0, so with a
         * nonzero ageLimit the only row is the header.
         */
        override fun getItemViewType(position: Int): Int =
            if (ageLimit != 0 && items.isEmpty() && position == items.lastIndex + 1) 1
            else 0

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when(holder.itemViewType) {
                // The header shows a title with an age-specific icon name built from ageLimit, and
                // a formatted body text.
                1 -> (holder as? HeaderViewHolder)?.let { headerHolder ->
                    (parentFragment as OrderPreferencesDialogFragment).setSemiTransparentViewVisibility(false)
                    val itemView = headerHolder.itemView
                    itemView.findViewById<TextView>(R.id.reusable_underlined_header_title_text).updateMargins(top = 34.dpToPx())
                    ProductIcons.setProductIcons(
                        itemView.findViewById<TextView>(R.id.reusable_underlined_header_title_text),
                        NNSettingsString("AlcoholRestrictionTitleText"),
                        0,
                        listOf("icn_item_${ageLimit}_years"),
                        emptyList(),
                        textColor = R.color.nwsMainTitleSectionHeaderTextColor
                    )
                    itemView.findViewById<TextView>(R.id.reusable_underlined_header_secondary_text).apply {
                        show()
                        ProductIcons.getFormattedAgeRestrictionBodyText(ageLimit).into(this)
                    }
                    itemView.show()
                }
                0 -> {
                    // Items with id -1 take their checked state from selectedOptions, and all
                    // others from selectedIds. Both sets of rows are redrawn by position after
                    // each selection change.
                    val isBeforeLast = position < items.lastIndex
                    val bound = (holder as? ChoiceViewHolder)?.let { choiceHolder ->
                        val item = items[position]
                        val itemView = choiceHolder.itemView
                        itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).buttonDrawable =
                            context?.let {
                                it.drawable(
                                    allowMultipleSelection.then(R.drawable.multiple_choice_checkbox)
                                        ?: R.drawable.single_choice_checkbox
                                )
                            }
                        ProductIcons.setProductIcons(
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_title),
                            item.mainText(),
                            0,
                            item.iconIds(),
                            item.leadingIconIds(),
                            item.isInStock()
                        )
                        itemView.findViewById<TextView>(R.id.reusable_item_selection_extra)
                            .showIfNotBlank(item.price())
                        itemView.findViewById<TextView>(R.id.reusable_item_selection_subtitle)
                            .showIfNotBlank(item.secondaryText())
                        // Checked state is set every bind because rows are recycled. Otherwise a
                        // recycled view could keep the previous item's state.
                        if (item.id() != -1L) itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).isChecked =
                            selectedIds.contains(item.id())
                        else itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).isChecked = selectedOptions.values.contains(item as? Option)
                        // In-stock rows get default colors, an enabled checkbox and a type 0
                        // listener on both the checkbox and the whole row.
                        if (item.isInStock()) {
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_title)
                                .setTextColor(itemView.context.color(R.color.nwsTitleDefaultTextColor))
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_extra)
                                .setTextColor(itemView.context.color(R.color.nwsTitleDefaultTextColor))
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_subtitle)
                                .setTextColor(itemView.context.color(R.color.nwsBodyCaptionTextColor))
                            itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).isEnabled =
                                true
                            val listener = ItemClickListener(0, choiceHolder, item)
                            itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox)
                                .setOnClickListener(listener)
                            itemView.findViewById<View>(R.id.reusable_item_selection_view)
                                .setOnClickListener(listener)
                        } else {
                            // Out-of-stock rows are greyed. The checkbox drawable is mutated
                            // before tinting, so the shared drawable is not tinted for other rows.
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_title)
                                .setTextColor(itemView.context.color(R.color.cell_oos_grey))
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_extra)
                                .setTextColor(itemView.context.color(R.color.cell_oos_grey))
                            itemView.findViewById<TextView>(R.id.reusable_item_selection_subtitle)
                                .setTextColor(itemView.context.color(R.color.cell_oos_grey))
                            CompoundButtonCompat.getButtonDrawable(itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox))
                                ?.mutate()
                                ?.setTint(itemView.context.color(R.color.cell_oos_grey))
                            itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).isEnabled =
                                false
                            itemView.findViewById<CheckBox>(R.id.reusable_item_selection_checkbox)
                                .setOnClickListener(null)
                            // Out-of-stock rows still take a row click, but type 1 makes onClick
                            // take no action.
                            itemView.findViewById<View>(R.id.reusable_item_selection_view)
                                .setOnClickListener(ItemClickListener(1, choiceHolder, item))
                        }
                        Unit
                    }
                    isBeforeLast.then(bound)
                }
                else -> {}
            }
        }
    }

    /**
     * Type 0 routes taps to the selection methods and type 1 does nothing. The holder is kept so
     * the current adapter position is read at tap time, not at bind time.
     */
    inner class ItemClickListener(
        val type: Int,
        private val holder: RecyclerView.ViewHolder,
        private val item: OptionItem): View.OnClickListener {
        override fun onClick(view: View?) {
            val id = item.id()
            // An id of -1 marks a portion Option. Anything else is a main-list choice.
            when(type) {
                0 -> if (id != -1L) toggleChoice(id)
                    else (item as? Option)?.let { selectPortionOption(it, holder.adapterPosition) }
                1 -> {}
            }
        }
    }

    inner class ChoiceViewHolder(view: View): RecyclerView.ViewHolder(view)
    inner class HeaderViewHolder(view: View): RecyclerView.ViewHolder(view)

    /**
     * The main list and the portion sections both use this interface. Parcelable lets lists of it
     * go into the arguments Bundle.
     */
    interface OptionItem: Parcelable {
        /**
         * -1 is reserved for portion options. The adapter and ItemClickListener use it to pick the
         * selection path.
         */
        fun id(): Long
        fun mainText(): String
        fun secondaryText(): String?
        fun price(): String?
        fun iconIds(): List<String>
        /**
         * Entries may be null. The list is passed straight to ProductIcons.setProductIcons.
         */
        fun leadingIconIds(): List<String?>
        fun tertiaryText(): String?
        fun isInStock(): Boolean
    }

    /**
     * Bundle keys shared by createInstance and onViewCreated. A key renamed on only one side makes
     * that value fall back to its default.
     */
    companion object {
        private const val OPTION_HEADER_EXTRA = "option_header_extra"
        private const val OPTION_DESCRIPTION_EXTRA = "option_description_extra"
        private const val OPTION_LIST_EXTRA = "option_list_extra"
        private const val OPTION_LIST_PORTIONS_EXTRA = "option_list__portions_extra"
        private const val OPTION_LIST_DEFAULT_SELECTION_ID = "option_list_default_selection_id"
        private const val OPTION_ALLOW_MULTIPLE_SELECTION_EXTRA = "option_allow_multiple_selection_extra"
        private const val OPTION_ALLOW_COLLAPSE_EXTRA = "option_allow_collapse_extra"
        private const val OPTION_START_EXPANDED_EXTRA = "option_start_expanded_extra"
        private const val OPTION_SHOW_SEARCH_BOX = "option_show_search_box"
        private const val OPTION_AGE_LIMIT_EXTRA = "option_age_limit_extra"

        /**
         * Puts every setting into the arguments, so it is restored with the fragment.
         * defaultSelectionId -1 means nothing is preselected, and ageLimit 0 means no age header.
         */
        fun createInstance(
            header: String,
            description: String,
            choicesList: List<OptionItem>,
            portionChoices: List<PortionOption>,
            defaultSelectionId: Long,
            allowMultipleSelection: Boolean,
            allowCollapse: Boolean,
            startExpanded: Boolean,
            showSearchBox: Boolean,
            ageLimit: Int
        ) = OptionFragment().also { frag ->
            frag.arguments = Bundle().apply {
                putString(OPTION_HEADER_EXTRA, header)
                putString(OPTION_DESCRIPTION_EXTRA, description)
                // Both lists are cast to ArrayList, so callers must pass ArrayList instances or
                // the cast throws here.
                putParcelableArrayList(OPTION_LIST_EXTRA, choicesList as ArrayList<OptionItem>)
                putParcelableArrayList(OPTION_LIST_PORTIONS_EXTRA, portionChoices as ArrayList<PortionOption>)
                putLong(OPTION_LIST_DEFAULT_SELECTION_ID, defaultSelectionId)
                putBoolean(OPTION_ALLOW_MULTIPLE_SELECTION_EXTRA, allowMultipleSelection)
                putBoolean(OPTION_ALLOW_COLLAPSE_EXTRA, allowCollapse)
                putBoolean(OPTION_START_EXPANDED_EXTRA, startExpanded)
                putBoolean(OPTION_SHOW_SEARCH_BOX, showSearchBox)
                putInt(OPTION_AGE_LIMIT_EXTRA, ageLimit)
            }
        }
    }
}
