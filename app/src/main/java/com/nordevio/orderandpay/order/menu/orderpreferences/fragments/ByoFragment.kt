/*
 * Shows a Byo list of ProductChoice rows inside an OrderPreferencesDialogFragment. The list sits
 * under a header that can collapse, with optional filter tabs defined in settings. createInstance
 * packs the inputs into the fragment arguments, onCreate copies them into fields, and
 * onViewCreated wires the header, tabs and list and applies the starting expanded state. The
 * selection is the single list preselectedItemIds, where each occurrence of an id counts as one
 * unit. The row buttons add or remove occurrences, and refreshSelection then rebinds rows and
 * reports every selected choice to the parent as an index into choices. A dismissible notice,
 * shown at most once across instances through SelectedTableHolder, appears only while the list is
 * expanded and selections are unlimited.
 */
package com.nordevio.orderandpay.order.menu.orderpreferences.fragments

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import app.order.core.SelectedTableHolder
import com.nordevio.orderandpay.databinding.FragmentByoBinding
import com.nordevio.orderandpay.order.menu.model.ByoTabConfig
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.menu.orderpreferences.OrderPreferencesDialogFragment
import helpers.ProductIconHelper
import com.nordevio.orderandpay.utils.FullWidthTabLayout
import com.nordevio.orderandpay.utils.NNSettingsList
import settings.NNSettingsString
import com.nordevio.orderandpay.utils.Strings
import extensions.color
import extensions.dpToPx
import extensions.drawable
import extensions.gone
import extensions.show
import extensions.showIf
import helpers.showIfNotBlank
import extensions.then

/**
 * Must be hosted as a child of OrderPreferencesDialogFragment, because both onViewCreated and
 * refreshSelection cast parentFragment to that type to report selections.
 */
class ByoFragment : Fragment() {

    private var headerText: String? = null
    private var descriptionText: String? = null
    /**
     * The choices as passed in. They are used to turn selected ids into the indices reported to
     * the parent, while choiceItems holds the same elements in the same order as the adapter's
     * data.
     */
    private var choices: List<ProductChoice> = listOf()

    /**
     * When false, the header gets no click listener and its arrow and separator stay hidden, so
     * the list keeps its starting state.
     */
    private var canCollapse: Boolean = false
    private var expanded: Boolean = false

    /**
     * Read from the settings key when the fragment is created. onViewCreated then replaces it with
     * only the definitions that produced a tab.
     */
    private var filterTabs: List<ByoTabConfig> =
        NNSettingsList("BYOFilterTabDefinitions", ByoTabConfig::class.java)
    private var choiceItems = mutableListOf<ProductChoice>()
    /**
     * -1 means unlimited: no list size ever equals -1, so the add buttons never disable, and only
     * this value lets the notice appear.
     */
    private var maxItems: Int = -1
    /**
     * Works as a multiset in order of adding. For example, [5, 7, 5] means two units of choice 5
     * and one of choice 7.
     */
    private var preselectedItemIds = mutableListOf<Long>()

    /**
     * Created on first lookup and emptied in onDestroyView, so views from a destroyed hierarchy
     * are never returned.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        private const val BUNDLE_HEADER_KEY = "byo_header"
        private const val BUNDLE_DESCRIPTION_KEY = "byo_description"
        private const val BUNDLE_CHOICES_KEY = "byo_choices"
        private const val BUNDLE_EXPANDED = "byo_expanded"
        private const val BUNDLE_CAN_COLLAPSE = "byo_can_collapse"
        private const val BUNDLE_PRESELECTED_ITEMS = "byo_preselected_item_ids"
        private const val BUNDLE_QUANTITY_MAX_ITEMS = "byo_max_items"

        /**
         * Everything goes into the arguments Bundle rather than into fields, so a fragment
         * recreated by the system reads the same inputs in onCreate. The choices are stored as a
         * Parcelable array and the ids as a LongArray copy.
         */
        fun createInstance(
            header: String,
            description: String,
            choices: List<ProductChoice>,
            expanded: Boolean,
            canCollapse: Boolean,
            preselectedItemIds: List<Long>,
            maxItems: Int
        ): ByoFragment {
            val fragment = ByoFragment()
            val bundle = Bundle().apply {

                putString(BUNDLE_HEADER_KEY, header)
                putString(BUNDLE_DESCRIPTION_KEY, description)
                val choicesArray: Array<out Parcelable>? = choices.toTypedArray()
                putParcelableArray(BUNDLE_CHOICES_KEY, choicesArray)
                putBoolean(BUNDLE_EXPANDED, expanded)
                putBoolean(BUNDLE_CAN_COLLAPSE, canCollapse)
                putLongArray(BUNDLE_PRESELECTED_ITEMS, preselectedItemIds.toLongArray())
                putInt(BUNDLE_QUANTITY_MAX_ITEMS, maxItems)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created once per fragment and kept across view recreation. It reads the fragment's fields
     * directly, so it has no data of its own to keep in sync.
     */
    private val byoAdapter by lazy {
        ByoAdapter()
    }

    // Looks up a view of this fragment by id, caching it until the view is destroyed.
    private fun <T : View> findViewById(id: Int): T? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var cachedView = cache[id]
        if (cachedView == null) {
            // A missing root view or id returns null without caching, so a later call can still
            // find the view.
            cachedView = getView()?.findViewById(id) ?: return null
            cache[id] = cachedView
        }
        @Suppress("UNCHECKED_CAST")
        return cachedView as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field keeps its default: no choices, no selection, collapsed,
        // not collapsible and unlimited.
        arguments?.let { bundle ->
            headerText = bundle.getString(BUNDLE_HEADER_KEY)
            descriptionText = bundle.getString(BUNDLE_DESCRIPTION_KEY)
            @Suppress("UNCHECKED_CAST")
            choices = bundle.getParcelableArray(BUNDLE_CHOICES_KEY)?.toList() as List<ProductChoice>
            choiceItems.addAll(choices)
            expanded = bundle.getBoolean(BUNDLE_EXPANDED)
            canCollapse = bundle.getBoolean(BUNDLE_CAN_COLLAPSE)
            preselectedItemIds =
                bundle.getLongArray(BUNDLE_PRESELECTED_ITEMS)?.toMutableList() ?: mutableListOf()
            maxItems = bundle.getInt(BUNDLE_QUANTITY_MAX_ITEMS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding = FragmentByoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onCreateView inflates a new hierarchy each time, so cached views from the old one must
        // be dropped here.
        viewCache?.clear()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header is an included layout. Its child views are looked up on it directly and do
        // not pass through viewCache.
        val header = findViewById<View>(R.id.fragment_byo_title)!!
        if (canCollapse) {
            // Tapping the header toggles between the expanded and collapsed states
            header.setOnClickListener {
                if (expanded) {
                    collapse(true)
                } else {
                    expand(true)
                }
            }
        }
        header.findViewById<TextView>(R.id.partial_expandable_header_title).showIfNotBlank(headerText)
        header.findViewById<View>(R.id.partial_expandable_header_separator_view).showIf { canCollapse }
        header.findViewById<TextView>(R.id.partial_expandable_header_subtitle)
            .showIfNotBlank(descriptionText)
        header.findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
            .showIf { canCollapse }

        // The is-check also covers a missing view, in which case no tabs are built and filterTabs
        // keeps every definition.
        findViewById<View>(R.id.fragment_byo_tabs).let { view ->
            if (view is FullWidthTabLayout) {
                // Clearing first keeps tabs from piling up when the view is created again for the
                // same fragment.
                view.removeAllTabs()
                view.addOnTabSelectedListener(OrderPreferencesView(view, this))
                // Only tabs that can be shown with a title or an icon are kept
                filterTabs = filterTabs.filter { filterTab ->
                    if (filterTab.titleKey.isNotEmpty()) {
                        val tab = view.newTab()
                        tab.text = NNSettingsString(filterTab.titleKey)
                        view.addTab(tab)
                        return@filter true
                    } else if (filterTab.assetName.isNotBlank()) {
                        // mutate() lets the inactive tint apply to this copy without changing
                        // other users of the same drawable. SRC_IN keeps the icon's shape and
                        // alpha but replaces its colour.
                        view.context.drawable(filterTab.assetName)
                            ?.mutate()
                            ?.apply {
                                this.setColorFilter(
                                    PorterDuffColorFilter(
                                        view.context.color(R.color.nwsTitleSgtCtrlInactiveTextColor),
                                        PorterDuff.Mode.SRC_IN
                                    )
                                )
                            }?.let { drawable ->
                                val tab: TabLayout.Tab = view.newTab()
                                tab.icon = drawable
                                view.addTab(tab)
                                return@filter true
                            } ?: return@filter false

                    } else {
                        return@filter false
                    }
                }
            }

        }

        findViewById<RecyclerView>(R.id.fragment_byo_recycler)!!.let { recyclerView ->
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = byoAdapter
        }
        // Passing false applies the stored state without toggling the flag. Only header taps pass
        // true, and they flip expanded.
        if (expanded) {
            expand(false)
        } else {
            collapse(false)
        }

        // Reports the starting selection to the parent once the view is ready. An id not found in
        // choices maps to -1.
        if (preselectedItemIds.isNotEmpty()) {
            (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(
                preselectedItemIds.map { indexOfChoice(it) }
            )
        }
    }


    /**
     * The arrow rotation always animates. The animate flag only decides whether expanded flips,
     * which happens for header taps, since these call collapse only while expanded is true.
     */
    private fun collapse(animate: Boolean) {
        val header = findViewById<View>(R.id.fragment_byo_title)!!
        header.findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
            .animate()
            .rotation(0f)
            .start()
        findViewById<TextView>(R.id.fragment_byo_center_text)!!.show()
        findViewById<View>(R.id.fragment_byo_tabs)!!.gone()
        findViewById<RecyclerView>(R.id.fragment_byo_recycler)!!.gone()
        if (animate) {
            expanded = !expanded
        }
        // Called after the flag changes so the notice sees the new state and hides on collapse.
        updateNotifyView()
    }

    /**
     * Mirror of collapse: it turns the arrow to 180 degrees and shows the tabs and list instead of
     * the centre text.
     */
    private fun expand(animate: Boolean) {
        val header = findViewById<View>(R.id.fragment_byo_title)!!
        header.findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
            .animate()
            .rotation(180f)
            .start()
        findViewById<TextView>(R.id.fragment_byo_center_text)!!.gone()
        findViewById<View>(R.id.fragment_byo_tabs)!!.show()
        findViewById<RecyclerView>(R.id.fragment_byo_recycler)!!.show()
        if (animate) {
            expanded = !expanded
        }

        updateNotifyView()
    }

    /**
     * Runs on every expand or collapse. It sets the notice's visibility, passes its text view to
     * Strings.setContentDescription with the two keys given, and rebinds the close button.
     */
    private fun updateNotifyView() {
        // The best value message is shown only once, for unlimited selections, while expanded
        val determineNotifyViewVisibility =
            !SelectedTableHolder.hasSeenByoBestValueMessage
                    && maxItems == -1
                    && expanded

        findViewById<View>(R.id.fragment_byo_notify_view)!!.showIf {
            determineNotifyViewVisibility
        }
        Strings.setContentDescription(
            findViewById<View>(R.id.fragment_byo_notify_view)!!
                .findViewById<TextView>(R.id.preferences_notify_view_text_view),
            "fragment_byo_notify_view\u2026ces_notify_view_text_view",
            "BYOAddonNotificationViewText"
        )
        findViewById<View>(R.id.fragment_byo_notify_view)!!
            .findViewById<ImageView>(R.id.preferences_notify_view_cross_image_view).setOnClickListener {
                // The flag lives on SelectedTableHolder rather than on this fragment, so later
                // updateNotifyView calls in any instance keep the notice hidden.
                SelectedTableHolder.hasSeenByoBestValueMessage = true

                // The notice's bottom margin is set to zero on a copy of the layout's constraints,
                // which is then applied back to the layout, before the notice is hidden under a
                // delayed transition.
                val constraintSet = ConstraintSet()
                val constraintLayout =
                    findViewById<ConstraintLayout>(R.id.fragment_byo_constraint_layout)!!

                constraintSet.clone(constraintLayout)
                val byoNotifyViewId = findViewById<View>(R.id.fragment_byo_notify_view)!!.id
                constraintSet.apply {
                    this.getConstraint(byoNotifyViewId).layout.bottomMargin =
                        dpToPx(0)
                    applyTo(constraintLayout)
                }

                TransitionManager.beginDelayedTransition(
                    constraintLayout, null
                )
                findViewById<View>(R.id.fragment_byo_notify_view)!!.gone()
            }
    }


    /**
     * Returns -1 when no choice has the id.
     */
    private fun indexOfChoice(choiceId: Long): Int =
        choices.indexOfFirst { choice -> choice.id() == choiceId }

    /**
     * Rebinds the changed row, or all rows when a count change can affect every add button. It
     * then sends the parent the full selection as indices, with repeats for quantity. For example,
     * with maxItems 3, removing one of three units leaves a size of 2, and 2 + 1 == 3 triggers a
     * full rebind.
     */
    private fun refreshSelection(itemId: Long, incrementing: Boolean) {
        val selectionIndex = choiceItems.indexOfFirst { c -> c.id() == itemId }
        byoAdapter.notifyItemChanged(selectionIndex)
        if (incrementing || preselectedItemIds.size + 1 == maxItems) {
            // Adding can bring the count up to maxItems, and removing can bring it down from
            // maxItems, which changes the add button on every row, so all rows are rebound.
            byoAdapter.notifyDataSetChanged()
        }
        (parentFragment as OrderPreferencesDialogFragment).onChoiceSelected(
            preselectedItemIds.map { indexOfChoice(it) }
        )
    }

    inner class ByoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The text comes from the MenuCellProductQuantity setting, with {QUANTITY} replaced; for a
         * quantity of 2 the placeholder becomes 2. When the badge text is already visible, only
         * the text changes. Otherwise a ConstraintSet widens the badge background to 15dp and
         * makes the text visible.
         */
        fun updateQuantityText(quantity: Int) {
            val quantityText = NNSettingsString("MenuCellProductQuantity")
                .replace("{QUANTITY}", quantity.toString())

            if (itemView.findViewById<TextView>(R.id.item_byo_menu_quantity_text).visibility == View.VISIBLE) {
                itemView.findViewById<TextView>(R.id.item_byo_menu_quantity_text).text =
                    quantityText
            } else {
                val constraintSet1 = ConstraintSet()
                constraintSet1.clone(itemView.findViewById<ConstraintLayout>(R.id.item_byo_selection_layout))
                itemView.findViewById<TextView>(R.id.item_byo_menu_quantity_text).text =
                    quantityText
                constraintSet1.constrainWidth(
                    R.id.item_byo_menu_quantity_background_view, dpToPx(15)
                )
                constraintSet1.setVisibility(R.id.item_byo_menu_quantity_text, View.VISIBLE)
                constraintSet1.applyTo(itemView.findViewById<ConstraintLayout>(R.id.item_byo_selection_layout))
            }
        }

    }

    inner class ByoAdapter : RecyclerView.Adapter<ByoViewHolder>() {

        /**
         * Inflates with the fragment's context. Every row uses the same layout, with no view
         * types.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ByoViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_byo_selection, parent, false)
            return ByoViewHolder(view)
        }

        override fun onBindViewHolder(holder: ByoViewHolder, position: Int) {
            // Positions index choiceItems, which has the same order as choices, so rows and
            // reported indices line up.
            val optionItem = choiceItems[position]
            holder.itemView.let { itemView ->

                ProductIconHelper.setProductIcons(
                    itemView.findViewById<TextView>(R.id.item_byo_selection_title),
                    optionItem.mainText(),
                    0,
                    optionItem.iconIds(),
                    optionItem.leadingIconIds(),
                    optionItem.isInStock()
                )

                itemView.findViewById<TextView>(R.id.item_byo_selection_price).apply {
                    text = optionItem.price()
                    showIf { !optionItem.price().isNullOrBlank() }
                }
                // When the secondary and tertiary texts are equal, the subtitle is hidden so the
                // same text is not shown twice, and only the calories field shows it.
                if (optionItem.secondaryText() == optionItem.tertiaryText()) {
                    itemView.findViewById<TextView>(R.id.item_byo_selection_subtitle).gone()
                    itemView.findViewById<TextView>(R.id.item_byo_selection_calories)
                        .showIfNotBlank(optionItem.tertiaryText())
                } else {
                    itemView.findViewById<TextView>(R.id.item_byo_selection_subtitle)
                        .showIfNotBlank(optionItem.secondaryText())
                    itemView.findViewById<TextView>(R.id.item_byo_selection_calories)
                        .showIfNotBlank(optionItem.tertiaryText())
                }

                // Example: with maxItems 2 and two units selected in total, size 2 == 2 disables
                // adding on every row.
                val addEnabled =
                    preselectedItemIds.size != maxItems
                // True when at least one unit of this choice is selected.
                val canRemove = preselectedItemIds.contains(optionItem.id())
                val inStock = optionItem.isInStock()
                itemView.findViewById<TextView>(R.id.item_byo_selection_title).setTextColor(
                    itemView.context.color(inStock.then(R.color.nwsTitleDefaultTextColor) ?: R.color.cell_oos_grey)
                )

                itemView.findViewById<TextView>(R.id.item_byo_selection_price).setTextColor(
                    itemView.context.color(inStock.then(R.color.nwsTitleDefaultTextColor) ?: R.color.cell_oos_grey)
                )

                itemView.findViewById<TextView>(R.id.item_byo_selection_subtitle).setTextColor(
                    itemView.context.color(inStock.then(R.color.nwsBodyCaptionTextColor) ?: R.color.cell_oos_grey)
                )

                // The add and minus buttons are dimmed to 0.3 alpha unless their action is
                // available and the item is in stock.
                val addEnabledTrueOOS = (addEnabled && inStock)
                val canRemoveTrueOOS = (canRemove && inStock)
                itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_add)
                    .alpha = addEnabledTrueOOS.then(1f) ?: 0.3f
                itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_minus)
                    .alpha = canRemoveTrueOOS.then(1f) ?: 0.3f

                // Counts this choice's occurrences. With [5, 7, 5], the row for choice 5 gets 2.
                var quantity = 0
                for (preselectedItemId in preselectedItemIds) {
                    if (preselectedItemId == optionItem.id()) {
                        quantity++
                    }
                }

                // A count of 0 shrinks the badge background to zero width and hides its text. A
                // count of 1 animates the badge appearing. Higher counts only update the text,
                // since the badge is already showing.
                when (quantity) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.item_byo_menu_quantity_text).text =
                            0.toString()

                        val constraintSet2 = ConstraintSet()
                        val constraintLayout2 =
                            itemView.findViewById<ConstraintLayout>(R.id.item_byo_selection_layout)

                        constraintSet2.clone(constraintLayout2)
                        constraintSet2.apply {
                            this.constrainWidth(
                                R.id.item_byo_menu_quantity_background_view,
                                dpToPx(0)
                            )
                            setVisibility(R.id.item_byo_menu_quantity_text, View.GONE)
                            applyTo(itemView.findViewById<ConstraintLayout>(R.id.item_byo_selection_layout))
                        }
                    }
                    1 -> {
                        // The transition must begin before updateQuantityText changes the
                        // constraints, so the badge's growth from 0 to 15dp is animated.
                        TransitionManager.beginDelayedTransition(
                            itemView.findViewById<ConstraintLayout>(R.id.item_byo_selection_layout),
                            null
                        )
                        holder.updateQuantityText(quantity)
                    }
                    else -> {
                        holder.updateQuantityText(quantity)
                    }
                }

                // Shared by the row and both buttons while the item is out of stock
                val outOfStockClickListener = View.OnClickListener {
                    refreshSelection(optionItem.id(), true)
                }

                itemView.findViewById<View>(R.id.item_byo_selection_view).setOnClickListener(
                    (inStock.not()).then(outOfStockClickListener)
                )

                // Each branch sets or clears the add listener, so a recycled holder never keeps
                // the listener it had for an earlier row.
                when {
                    addEnabled && inStock -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_add)
                        .setOnClickListener {
                            // Appends one more occurrence, raising this row's quantity by one.
                            preselectedItemIds.add(optionItem.id())
                            refreshSelection(optionItem.id(), true)
                        }
                    // In stock but at the maximum: taps do nothing, and the button stays dimmed
                    // from the alpha set above.
                    inStock -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_add)
                        .setOnClickListener(null)
                    else -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_add)
                        .setOnClickListener(outOfStockClickListener)
                }
                when {
                    canRemove && inStock -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_minus)
                        .setOnClickListener {
                            // Removes only the first occurrence of the id, lowering the quantity
                            // by one unit.
                            preselectedItemIds.remove(optionItem.id())
                            refreshSelection(optionItem.id(), false)
                        }
                    // In stock with no units selected: the minus button is cleared, so taps do
                    // nothing.
                    inStock -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_minus)
                        .setOnClickListener(null)
                    else -> itemView.findViewById<ImageView>(R.id.item_byo_selection_quantity_minus)
                        .setOnClickListener(outOfStockClickListener)
                }
            }
        }

        /**
         * Follows choiceItems, which is filled once in onCreate and never changed afterwards.
         */
        override fun getItemCount(): Int {
            return choiceItems.size
        }
    }
}
