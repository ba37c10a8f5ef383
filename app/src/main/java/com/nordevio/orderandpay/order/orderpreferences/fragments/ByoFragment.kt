/*
 * Shows a collapsible list of add-on choices where the user picks quantities, optionally capped by
 * maxItems, and reports the picks to the parent OrderPreferencesDialogFragment. onCreate copies
 * choices into displayedChoices, which backs ChoiceAdapter. onViewCreated builds the view binding
 * by hand, fills the header and tabs, attaches the adapter and then applies the stored expanded
 * state. Selections live in selectedItemIds, one entry per unit picked; the row buttons change it
 * and call onChoiceChanged, which refreshes rows and sends the parent the selected positions
 * within choices. The notification banner is re-evaluated by bindNotification after every expand,
 * collapse or dismissal.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import state.AppState
import app.main.base.common.DefaultValueDelegate
import helpers.ProductIconHelper
import helpers.ValueDelegate
import com.nordevio.orderandpay.databinding.FragmentByoBinding
import com.nordevio.orderandpay.databinding.FragmentByoTabsBinding
import com.nordevio.orderandpay.databinding.ItemByoSelectionBinding
import com.nordevio.orderandpay.databinding.ItemByoSeparatorBinding
import com.nordevio.orderandpay.databinding.NotificationViewBinding
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding
import com.nordevio.orderandpay.utils.NNSettingsList
import settings.NNSettingsString
import extensions.gone
import extensions.show
import helpers.showIfNotBlank
import extensions.color
import extensions.dpToPx
import extensions.drawable
import extensions.then
import extensions.gone
import extensions.show
import extensions.showIf

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.OrderPreferencesDialogFragment
import com.nordevio.orderandpay.order.orderpreferences.model.ByoTabConfig
import com.nordevio.orderandpay.utils.FullWidthTabLayout

/**
 * Fragment showing BYO add-on choices with quantity controls.
 */
class ByoFragment : Fragment() {
    /**
     * All choices to be displayed.
     */
    val choices: List<ProductChoice> by DefaultValueDelegate(listOf())

    /**
     * Copy of the choices backing the adapter.
     */
    private val displayedChoices: MutableList<ProductChoice> = ArrayList()

    /**
     * Header text.
     */
    private val header: String by ValueDelegate()

    /**
     * Description text.
     */
    private val description: String by ValueDelegate()

    /**
     * True if the list is expanded.
     */
    var expanded: Boolean by DefaultValueDelegate(false)

    /**
     * True if the panel can collapse.
     */
    private val canCollapse: Boolean by DefaultValueDelegate(false)

    /**
     * Maximum number of selections; -1 for no limit.
     */
    val maxItems: Int by DefaultValueDelegate(-1)

    /**
     * The tab configs from NNSettings.
     */
    private var tabConfigs: List<ByoTabConfig> =
        NNSettingsList("BYOFilterTabDefinitions", ByoTabConfig::class.java)

    /**
     * Holds one id per unit picked, in the order picked, so the same id appears once for each unit
     * of that choice.
     */
    val selectedItemIds: MutableList<Long> by DefaultValueDelegate(ArrayList())

    /**
     * Tints tab icons according to their selection state.
     */
    private inner class TabSelectionListener(private val tabLayout: TabLayout) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Selected tabs get the active colour. Unselected ones go back to the inactive colour
            // that icon tabs are given when they are built in onViewCreated.
            tintIcon(tab, R.color.nwsTitleSgtCtrlActiveTextColor)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tintIcon(tab, R.color.nwsTitleSgtCtrlInactiveTextColor)
        }

        // Reselecting a tab leaves its tint as it is.
        override fun onTabReselected(tab: TabLayout.Tab) {}

        private fun tintIcon(tab: TabLayout.Tab, colorRes: Int) {
            // mutate() gives this icon its own drawable state, so the tint does not carry over to
            // other users of the same drawable. Text-only tabs have no icon and are skipped by the
            // safe calls.
            tab.icon?.mutate()?.colorFilter =
                PorterDuffColorFilter(color(tabLayout.context, colorRes), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Adapter.
     */
    val adapter by lazy { ChoiceAdapter() }

    /**
     * Binding.
     */
    private var binding: FragmentByoBinding? = null

    /**
     * Returns index of a choice.
     */
    private fun indexOfChoice(id: Long): Int {
        // Returns the position in choices, not in displayedChoices, or -1 when no choice has that
        // id. The parent receives these positions.
        return choices.indexOfFirst { it.id() == id }
    }

    /**
     * Refreshes the changed choice and reports the current selection to the parent.
     */
    private fun onChoiceChanged(id: Long, notifyAll: Boolean) {
        // Redraws the tapped row first. notifyAll is set when the count has just reached or just
        // left maxItems, so every row's add button must be redrawn with its new alpha and
        // listener.
        adapter.notifyItemChanged(displayedChoices.indexOfFirst { it.id() == id })
        if (notifyAll) {
            adapter.notifyDataSetChanged()
        }
        // The cast throws if the fragment is not hosted by OrderPreferencesDialogFragment, so this
        // fragment must be its child.
        val fragment = parentFragment as OrderPreferencesDialogFragment
        // Duplicates are kept. With choices [A, B] and selectedItemIds [idB, idA, idB], the parent
        // gets [1, 0, 1].
        fragment.onChoiceSelected(selectedItemIds.map { indexOfChoice(it) })
    }

    /**
     * Binds the notification view.
     */
    private fun bindNotification() {
        // Does nothing before onViewCreated assigns binding or after onDestroyView clears it.
        val b = binding ?: return
        val notification = b.fragmentByoNotifyView
        // The banner shows only for unlimited lists (maxItems == -1), only while expanded, and
        // only until the user dismisses it.
        showIf(notification.root) {
            !AppState.byoNotificationDismissed && maxItems == -1 && expanded
        }
        gone(notification.notificationViewTextViewTitle)
        notification.notificationViewFirstTextView.text = NNSettingsString("BYOAddonNotificationViewText")
        notification.notificationViewButton.setOnClickListener {
            val binding = binding ?: return@setOnClickListener
            val constraintLayout = binding.fragmentByoConstraintLayout

            // The flag is kept on AppState, not on this fragment, so the banner stays hidden when
            // bindNotification runs again below or after the view is rebuilt.
            AppState.byoNotificationDismissed = true

            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.d(binding.fragmentByoNotifyView.root.id).c = dpToPx(0)
            constraintSet.a(constraintLayout)

            constraintLayout.setConstraintSet(null)

            // Animates the layout change made by the rebinding that follows, which now hides the
            // banner because the flag is set.
            TransitionManager.beginDelayedTransition(constraintLayout)
            bindNotification()
        }
    }

    /**
     * Collapses fragment.
     */
    private fun collapse(flip: Boolean) {
        // With no binding the view steps are skipped but the flag still flips, so expanded can
        // change before the view exists.
        val b = binding
        if (b != null) {
            val titleBinding = b.fragmentByoTitle

            titleBinding.partialExpandableHeaderArrowIcon.animate().rotation(0f).start()
            show(b.fragmentByoCenterText)
            gone(b.fragmentByoTabs)
            gone(b.fragmentByoRecycler)
        }

        // flip is false when onViewCreated only applies the stored state. The header click passes
        // true to toggle it.
        if (flip) {
            expanded = expanded.not()
        }

        // The banner depends on expanded, so it is re-evaluated after every state change.
        bindNotification()
    }

    /**
     * Expands fragment.
     */
    private fun expand(flip: Boolean) {
        val b = binding
        if (b != null) {
            val titleBinding = b.fragmentByoTitle

            // The arrow is rotated to 180 degrees for the open state; collapse rotates it back to
            // 0.
            titleBinding.partialExpandableHeaderArrowIcon.animate().rotation(180f).start()
            gone(b.fragmentByoCenterText)
            show(b.fragmentByoTabs)
            show(b.fragmentByoRecycler)
        }

        if (flip) {
            expanded = expanded.not()
        }

        bindNotification()
    }

    /**
     * Adapter.
     */
    inner class ChoiceAdapter: RecyclerView.Adapter<ChoiceViewHolder>() {
        /**
         * The inflated item root must be a ConstraintLayout, because ChoiceViewHolder casts it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
            return ChoiceViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_byo_selection,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            // Counts displayedChoices, which onCreate fills once from choices.
            return displayedChoices.size
        }

        override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
            val scivi = displayedChoices[position]

            ProductIconHelper.setProductIcons(
                holder.binding.itemByoSelectionTitle,
                scivi.mainText(),
                0,
                scivi.iconIds(),
                scivi.leadingIconIds(),
                scivi.isInStock()
            )

            holder.binding.itemByoSelectionPrice.text = scivi.price()

            // Hides the price view when the choice has no price text.
            showIf(holder.binding.itemByoSelectionPrice) {
                holder.binding.itemByoSelectionPrice.text.isNotEmpty()
            }

            // When the secondary and tertiary texts match, only the calories view shows that text,
            // so it is not printed twice.
            if (scivi.secondaryText() == scivi.tertiaryText()) {
                gone(holder.binding.itemByoSelectionSubtitle)
                showIfNotBlank(holder.binding.itemByoSelectionCalories, scivi.tertiaryText())
            } else {
                showIfNotBlank(holder.binding.itemByoSelectionSubtitle, scivi.secondaryText())
                showIfNotBlank(holder.binding.itemByoSelectionCalories, scivi.tertiaryText())
            }

            // isPositive is true while more units may be added. With the default maxItems of -1
            // the count can never equal it, so there is no cap. With maxItems 3 and three ids
            // selected, it turns false.
            val isPositive = selectedItemIds.count() != maxItems
            // True when at least one unit of this choice is picked. This is what makes the minus
            // button usable.
            val containsItem = selectedItemIds.contains(scivi.id())
            val isInStock = scivi.isInStock()

            holder.itemView.run {
                // Out-of-stock rows draw the title, price and subtitle in the grey colour;
                // in-stock rows draw them in black.
                holder.binding.itemByoSelectionTitle.setTextColor(
                    color(context, then(isInStock) { R.color.nwsSolidBlackColor } ?: R.color.cell_oos_grey)
                )
                holder.binding.itemByoSelectionPrice.setTextColor(
                    color(context, then(isInStock) { R.color.nwsSolidBlackColor } ?: R.color.cell_oos_grey)
                )
                holder.binding.itemByoSelectionSubtitle.setTextColor(
                    color(context, then(isInStock) { R.color.nwsSolidBlackColor } ?: R.color.cell_oos_grey)
                )
            }

            val containsItemWithItem = containsItem && isInStock
            val isPositiveWithItem = isPositive && isInStock

            // Each button keeps full opacity only when it can act. On out-of-stock rows both
            // buttons drop to 0.3, whatever the selection.
            holder.binding.itemByoSelectionQuantityAdd.alpha = then(isPositiveWithItem) { 1f } ?: 0.3f
            holder.binding.itemByoSelectionQuantityMinus.alpha = then(containsItemWithItem) { 1f } ?: 0.3f

            // http counts the units of this choice, since each add appends the id again.
            // selectedItemIds [5, 5, 7] gives 2 for id 5.
            val http = selectedItemIds.count { it == scivi.id() }
            when(http) {
                // With no units, the quantity badge background is squeezed to zero width and its
                // text is hidden. This undoes what updateQuantity shows on a recycled holder.
                0 -> {
                    holder.binding.itemByoMenuQuantityText.text = "0"

                    val constraintSet = ConstraintSet()
                    constraintSet.clone(holder.binding.itemByoSelectionContainer)
                    constraintSet.constrainWidth(
                        R.id.item_byo_menu_quantity_background_view,
                        dpToPx(0)
                    )
                    constraintSet.setVisibility(
                        R.id.item_byo_menu_quantity_text,
                        ConstraintSet.GONE
                    )
                    constraintSet.applyTo(holder.binding.itemByoSelectionContainer)
                }
                1 -> {
                    // Animates the badge appearing when the first unit is picked. Higher counts
                    // only update the text.
                    TransitionManager.beginDelayedTransition(holder.binding.itemByoSelectionContainer)
                    holder.updateQuantity(http)
                }
                else -> holder.updateQuantity(http)
            }

            val outOfStockListener = View.OnClickListener {
                // Out-of-stock items only consume the tap.
            }

            // Every bind sets the row listener because holders are recycled. Out-of-stock rows get
            // the consuming listener, and in-stock rows get the result of then for a false
            // condition.
            holder.binding.itemByoSelectionView.setOnClickListener(
                then(!scivi.isInStock()) { outOfStockListener }
            )

            // Each branch sets the add listener, so a recycled holder never keeps the listener of
            // the choice it showed before. In-stock rows at the cap get no listener.
            when {
                isPositive && scivi.isInStock() -> holder.binding.itemByoSelectionQuantityAdd.setOnClickListener {
                    selectedItemIds.add(scivi.id())
                    // After the add, a size equal to maxItems means the cap was just reached, so
                    // all rows are refreshed to dim their add buttons. For example, with maxItems
                    // 3, going from 2 to 3 triggers the full refresh.
                    onChoiceChanged(scivi.id(), selectedItemIds.size == maxItems)
                }
                scivi.isInStock() -> holder.binding.itemByoSelectionQuantityAdd.setOnClickListener(null)
                else -> holder.binding.itemByoSelectionQuantityAdd.setOnClickListener(outOfStockListener)
            }

            when {
                containsItem && scivi.isInStock() -> holder.binding.itemByoSelectionQuantityMinus.setOnClickListener {
                    // This is checked before removing, because afterwards the size is below the
                    // cap. If the list was full, every row's add button must be re-enabled.
                    val wasFull = selectedItemIds.size == maxItems
                    // remove drops only one occurrence, so the quantity falls by one and any other
                    // units of the choice stay selected.
                    selectedItemIds.remove(scivi.id())
                    onChoiceChanged(scivi.id(), wasFull)
                }
                scivi.isInStock() -> holder.binding.itemByoSelectionQuantityMinus.setOnClickListener(null)
                else -> holder.binding.itemByoSelectionQuantityMinus.setOnClickListener(outOfStockListener)
            }
        }
    }

    /**
     * Binding holder.
     */
    inner class ChoiceViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Looks up each required view in turn, setting missingId before each lookup so the
         * exception names the first one not found. The cast below also requires the item root to
         * be a ConstraintLayout.
         */
        val binding: ItemByoSelectionBinding = run {
            var missingId = R.id.item_byo_menu_quantity_background_view
            val backgroundView = view.findViewById<View>(missingId)
            if (backgroundView != null) {
                missingId = R.id.item_byo_menu_quantity_text
                val quantityText = view.findViewById<TextView>(missingId)
                if (quantityText != null) {
                    missingId = R.id.item_byo_price_barrier
                    val priceBarrier = view.findViewById<Barrier>(missingId)
                    if (priceBarrier != null) {
                        missingId = R.id.item_byo_quantity_group
                        val quantityGroup = view.findViewById<Group>(missingId)
                        if (quantityGroup != null) {
                            missingId = R.id.item_byo_selection_calories
                            val calories = view.findViewById<TextView>(missingId)
                            if (calories != null) {
                                val root = view as ConstraintLayout
                                missingId = R.id.item_byo_selection_price
                                val price = view.findViewById<TextView>(missingId)
                                if (price != null) {
                                    missingId = R.id.item_byo_selection_quantity_add
                                    val quantityAdd = view.findViewById<ImageView>(missingId)
                                    if (quantityAdd != null) {
                                        missingId = R.id.item_byo_selection_quantity_minus
                                        val quantityMinus = view.findViewById<ImageView>(missingId)
                                        if (quantityMinus != null) {
                                            missingId = R.id.item_byo_selection_subtitle
                                            val subtitle = view.findViewById<TextView>(missingId)
                                            if (subtitle != null) {
                                                missingId = R.id.item_byo_selection_title
                                                val title = view.findViewById<TextView>(missingId)
                                                if (title != null) {
                                                    missingId = R.id.item_byo_selection_view
                                                    val selectionView = view.findViewById<View>(missingId)
                                                    if (selectionView != null) {
                                                        missingId = R.id.item_byo_separator_view
                                                        val separatorView = view.findViewById<View>(missingId)
                                                        if (separatorView != null) {
                                                            return@run ItemByoSelectionBinding(
                                                                root,
                                                                backgroundView,
                                                                quantityText,
                                                                priceBarrier,
                                                                quantityGroup,
                                                                calories,
                                                                root,
                                                                price,
                                                                quantityAdd,
                                                                quantityMinus,
                                                                subtitle,
                                                                title,
                                                                selectionView,
                                                                ItemByoSeparatorBinding(separatorView)
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup returned null. getResourceName turns the numeric id into
            // its resource name for the message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        fun updateQuantity(quantity: Int) {
            // The display text is the MenuCellProductQuantity setting with {QUANTITY} replaced.
            // For a quantity of 2, the placeholder becomes "2".
            val number = NNSettingsString("MenuCellProductQuantity")
                .replace("{QUANTITY}", quantity.toString())
            // A visible badge only needs new text. A hidden one is first widened to 15 dp and made
            // visible through a constraint set applied to the container, reversing the zero-width
            // state set in onBindViewHolder.
            if (binding.itemByoMenuQuantityText.isVisible) {
                binding.itemByoMenuQuantityText.text = number
            } else {
                val constraintSet = ConstraintSet()
                constraintSet.clone(binding.itemByoSelectionContainer)
                binding.itemByoMenuQuantityText.text = number

                constraintSet.constrainWidth(
                    R.id.item_byo_menu_quantity_background_view,
                    dpToPx(15)
                )
                constraintSet.setVisibility(R.id.item_byo_menu_quantity_text, ConstraintSet.VISIBLE)
                constraintSet.applyTo(binding.itemByoSelectionContainer)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Appends every choice to displayedChoices, which the adapter reads for its count and
        // rows.
        choices.toCollection(displayedChoices)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; the binding is built in onViewCreated.
        return inflater.inflate(R.layout.fragment_byo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clearing binding makes bindNotification, expand and collapse skip their view work once
        // the view is gone.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the same lookup pattern as ChoiceViewHolder: missingId tracks the view being
        // searched so the exception names it. The root must be a ConstraintLayout and the tabs
        // view a FullWidthTabLayout, or the casts throw.
        val binding = run {
            var missingId = R.id.fragment_byo_center_text
            val centerText = view.findViewById<TextView>(missingId)
            if (centerText != null) {
                val root = view as ConstraintLayout
                missingId = R.id.fragment_byo_notify_view
                val notifyView = view.findViewById<View>(missingId)
                if (notifyView != null) {
                    val notificationBinding = NotificationViewBinding.bind(notifyView)
                    missingId = R.id.fragment_byo_recycler
                    val recycler = view.findViewById<RecyclerView>(missingId)
                    if (recycler != null) {
                        missingId = R.id.fragment_byo_tabs
                        val tabsView = view.findViewById<View>(missingId)
                        if (tabsView != null) {
                            val tabs = tabsView as FullWidthTabLayout
                            val tabsBinding = FragmentByoTabsBinding(tabs, tabs)
                            missingId = R.id.fragment_byo_title
                            val titleView = view.findViewById<View>(missingId)
                            if (titleView != null) {
                                return@run FragmentByoBinding(
                                    root,
                                    centerText,
                                    root,
                                    notificationBinding,
                                    recycler,
                                    tabsBinding,
                                    PartialExpandableHeaderBinding.bind(titleView)
                                )
                            }
                        }
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        binding.fragmentByoCenterText.text = NNSettingsString("AddonsExpandOptionsText")

        val bindingHeader = binding.fragmentByoTitle

        // Without canCollapse, the header has no click handler, separator or arrow, so the list
        // stays in whatever state expanded holds.
        if (canCollapse) {
            bindingHeader.root.setOnClickListener {
                if (expanded) {
                    collapse(true)
                } else {
                    expand(true)
                }
            }
        }

        showIfNotBlank(bindingHeader.partialExpandableHeaderTitle, header)
        showIf(bindingHeader.partialExpandableHeaderSeparatorView) { canCollapse }
        showIfNotBlank(bindingHeader.partialExpandableHeaderSubtitle, description)
        showIf(bindingHeader.partialExpandableHeaderArrowIcon) { canCollapse }

        val tabLayout = binding.fragmentByoTabs.root
        tabLayout.removeAllTabs()
        // The listener is attached before tabs are added. When TabLayout auto-selects the first
        // tab added, the listener therefore tints that tab with the active colour, over the
        // inactive tint applied below.
        tabLayout.addOnTabSelectedListener(TabSelectionListener(tabLayout))
        // Keeps only configs that produced a tab, so position i in tabConfigs matches tab i in the
        // bar. A config with a titleKey becomes a text tab. One without a titleKey needs a
        // non-blank assetName that resolves to a drawable, otherwise it is dropped.
        tabConfigs = tabConfigs.mapIndexedNotNull { _, filter ->
            if (filter.titleKey.isEmpty()) {
                if (filter.assetName.isBlank()) {
                    return@mapIndexedNotNull null
                }

                val icon = drawable(tabLayout.context, filter.assetName)
                if (icon != null) {
                    val assetColor = color(
                        tabLayout.context,
                        R.color.nwsTitleSgtCtrlInactiveTextColor
                    )
                    // Icon tabs start in the inactive colour; TabSelectionListener switches them
                    // as the selection moves.
                    icon.mutate().colorFilter = PorterDuffColorFilter(assetColor, PorterDuff.Mode.SRC_IN)

                    tabLayout.addTab(
                        tabLayout.newTab().setIcon(icon)
                    )
                } else {
                    return@mapIndexedNotNull null
                }
            } else {
                tabLayout.addTab(
                    tabLayout.newTab().setText(NNSettingsString(filter.titleKey))
                )
            }

            return@mapIndexedNotNull filter
        }
        binding.fragmentByoRecycler.layoutManager =
            LinearLayoutManager(binding.fragmentByoRecycler.context, RecyclerView.VERTICAL, false)
        binding.fragmentByoRecycler.adapter = adapter

        // binding is stored only after setup and before expand or collapse run, since both read
        // it.
        this.binding = binding

        // flip is false, so the stored expanded value is shown rather than toggled.
        if (expanded) {
            expand(false)
        } else {
            collapse(false)
        }

        // Selections that existed before the view was created are reported to the parent right
        // away. An empty list sends nothing.
        if (selectedItemIds.isNotEmpty()) {
            val fragment = parentFragment as OrderPreferencesDialogFragment
            fragment.onChoiceSelected(selectedItemIds.map { indexOfChoice(it) })
        }
    }

    companion object
}
