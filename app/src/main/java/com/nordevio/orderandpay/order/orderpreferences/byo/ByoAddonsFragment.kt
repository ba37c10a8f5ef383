/*
 * Shows a build-your-own add-on step: a collapsible header that reveals filter tabs and a list of
 * choices, and records which choices the user picks. Tab definitions come from a settings string
 * parsed as JSON, and definitions that yield no tab are dropped so the kept list lines up with the
 * tabs actually added. The adapter reports picks back through addChoice and removeChoice, which
 * update selectedChoices, redraw the row and refresh the proceed button. goingForward hands the
 * picks to the shared choices object and goingBack clears them there, while expand and collapse
 * switch visibility and refresh the best value notification.
 */
package com.nordevio.orderandpay.order.orderpreferences.byo

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage.BuildYourOwnAddons
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import json.Mapper
import byoselection.ByoAdapter as AddonChoicesAdapter
import byoselection.FilterTabSelectedListener as AddonTabSelectedListener
import byoselection.ChoiceSelectionListener as ChildOrderPreferenceListener
import byoselection.FilterTab
import extensions.gone
import extensions.show
import helpers.showIfNotBlank
import typeutil.collectionType as collectionTypeOf
import extensions.color
import extensions.drawable
import extensions.gone
import extensions.show
import extensions.showIf
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.FragmentByoAddonsBinding
import session.AppSession

/**
 * Fragment to display product choices
 */

internal class ByoAddonsFragment : ChildOrderPreferencesFragment<FragmentByoAddonsBinding, BuildYourOwnAddons>(),
    ChildOrderPreferenceListener {

    /**
     * View state.
     */
    private var expanded = false

    /**
     * List of product choices.
     */
    private val choices: List<ProductChoice> by lazy { step.choices }

    /**
     * List of choice tabs, read from settings; empty when they can't be parsed.
     */
    private var tabDefinitions: List<FilterTab> = run {
        // The element type is passed explicitly because generic type arguments are erased at
        // runtime, so the items are read as FilterTab objects.
        val type = collectionTypeOf(List::class.java, FilterTab::class.java)
        try {
            Mapper.get().readValue<List<FilterTab>>(NNSettingsString("BYOFilterTabDefinitions"), type)
        } catch (e: Exception) {
            // Any exception from reading or parsing leaves the list empty, so onViewCreated then
            // adds no tabs.
            emptyList()
        }
    }

    /**
     * Currently selected product choices.
     */
    private var selectedChoices = mutableListOf<ProductChoice>()

    /**
     * The adapter lazy.
     */
    private val adapterLazy: Lazy<AddonChoicesAdapter> = lazy {
        // The fragment is passed in as the selection listener, so the adapter's callbacks arrive
        // in addChoice, removeChoice and showOos.
        AddonChoicesAdapter(null, this)
    }

    /**
     * The adapter.
     */
    private val adapter: AddonChoicesAdapter
        get() = adapterLazy.value

    /**
     * Custom title to display.
     */
    override fun customTitle() = NNSettingsString("BYOTitleFormat", mapOf("{TITLE}" to step.product.displayName, "{PRICE}" to step.product.displayPrice))

    /**
     * Custom subtitle.
     */
    override fun customSubtitle() = ""

    /**
     * Moving back
     * Need to reset selected choices
     */
    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // A new empty list is assigned on the shared object, so selectedChoices in this fragment
        // is left as it was.
        orderPreferencesChoices.byoAddonItems = ArrayList()
    }

    /**
     * Moving forward
     */
    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // The same mutable list is handed over, not a copy, so later addChoice or removeChoice
        // calls also change what the shared object holds.
        orderPreferencesChoices.byoAddonItems = selectedChoices
    }

    /**
     * Method to initialize this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The initial expand state is read from the product before any view exists, and
        // onViewCreated applies it.
        super.onCreate(savedInstanceState)
        // init with provided data
        expanded = step.product.isExpanded
    }

    /**
     * Method to init the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.addonsExpandOptionsText?.text = NNSettingsString("AddonsExpandOptionsText")
        binding?.partialExpandableHeader?.run {
            // Passing true makes expand or collapse also flip the expanded flag, so each click
            // toggles the state.
            root.setOnClickListener { if (expanded) collapse(true) else expand(true) }
            partialExpandableHeaderTitle.showIfNotBlank(step.product.getAddons()?.addOnHeader)
            // The separator shows only when a non-blank description exists, the same rule the
            // subtitle uses on the next line.
            partialExpandableHeaderSeparatorView.showIf { step.product.getAddons()?.addOnDescription?.isNotBlank() == true }
            partialExpandableHeaderSubtitle.showIfNotBlank(step.product.getAddons()?.addOnDescription)
            partialExpandableHeaderArrowIcon.show()
        }

        // tabs
        binding?.addonsTabs?.root?.run {
            // Old tabs are removed first so a recreated view does not end up with duplicate tabs.
            removeAllTabs()
            addOnTabSelectedListener(AddonTabSelectedListener(this@ByoAddonsFragment, this))
            // Icon tabs are tinted with this inactive color; SRC_IN keeps the icon's shape and
            // replaces its colors with this one.
            val disabledColor = context.color(
                R.color.nwsTitleSgtCtrlInactiveTextColor
            )
            // The list is replaced by the definitions that produced a tab, so positions match the
            // tab layout: definitions [text, blank asset, icon] give two tabs and the list [text,
            // icon].
            tabDefinitions = tabDefinitions
                .mapNotNull { filterTab ->
                    if (filterTab.titleKey.isNotEmpty()) {
                        // text tab
                        addTab(newTab().setText(NNSettingsString(filterTab.titleKey)))
                    } else {
                        // icon tab
                        if (filterTab.assetName.isBlank())
                            return@mapNotNull null
                        (context.drawable(filterTab.assetName)
                                ?.mutate()
                                ?.apply {
                                    // The earlier mutate gives this drawable its own state, so the
                                    // filter does not tint other uses of the same resource.
                                    colorFilter = PorterDuffColorFilter(
                                        disabledColor,
                                        PorterDuff.Mode.SRC_IN
                                    )
                                }
                                ?.let {
                                    // addTab returns Unit, so let yields non-null only when the
                                    // drawable was found; a missing drawable reaches the elvis and
                                    // the definition is dropped.
                                    addTab(newTab().setIcon(it))
                                }
                                ?: return@mapNotNull null)
                    }
                    // Reached only after a tab was added, so returning the definition keeps it in
                    // the list.
                    filterTab
                }
        }

        // recycler
        binding?.addonsRecycler?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The fragment's adapter is named explicitly because inside run a bare adapter means
            // the RecyclerView's own property.
            adapter = this@ByoAddonsFragment.adapter
            show()
        }

        // expand or collapse
        when (expanded) {
            // false applies only the visibility, since the flag already holds the state set in
            // onCreate.
            true -> expand(false)
            false -> collapse(false)
        }
    }

    /**
     * Method to return this fragment's proceed button text.
     */
    override fun proceedButtonText() = NNSettingsString("OrderPreferencesDialogAddToBasketButton")

    /**
     * Method to return this fragment's selected choices.
     */
    override fun selectedChoices() = selectedChoices

    /**
     * Method to add a choice.
     */
    override fun addChoice(choice: ProductChoice) {
        selectedChoices.add(choice)
        // Only the row for this choice is redrawn, then the proceed button text is updated after
        // the selection change.
        adapter.notifyItemChanged(adapter.items.indexOf(choice))
        setProgressButtonText()
    }

    /**
     * Method to remove a choice.
     */
    override fun removeChoice(choice: ProductChoice) {
        // remove drops only the first equal element from the selection.
        selectedChoices.remove(choice)
        adapter.notifyItemChanged(adapter.items.indexOf(choice))
        setProgressButtonText()
    }

    /**
     * Method to show OOS dialog.
     */
    override fun showOos(productChoice: ProductChoice) {
        // Only the product id is forwarded; nothing happens when parent is null.
        parent?.showOos(productChoice.productId)
    }

    /**
     * Method to inflate the view binding.
     */
    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?) =
            FragmentByoAddonsBinding.inflate(layoutInflater, container, false)

    /**
     * Method to collapse this layout.
     */
    private fun collapse(changeExpandState: Boolean) {
        // The arrow turns back to 0 degrees here, while expand turns it to 180.
        binding?.partialExpandableHeader?.partialExpandableHeaderArrowIcon?.animate()?.rotation(0F)?.start()
        binding?.addonsExpandOptionsText?.show()
        binding?.addonsTabs?.gone()
        binding?.addonsRecycler?.gone()
        if (changeExpandState) {
            // The flag is flipped before updateBestValueNotification, which reads it, so the
            // notification hides once the step is collapsed.
            expanded = expanded.not()
        }
        updateBestValueNotification()
    }

    /**
     * Updates visibility, text and dismiss action of the best value notification.
     */
    internal fun updateBestValueNotification() {
        binding?.bestValueNotification?.run {
            // Visible only while expanded and the message has not yet been acknowledged.
            root.showIf { AppSession.hasSeenByoBestValueMessage.not() && expanded }
            notificationViewTextViewTitle.gone()
            notificationViewText.text = NNSettingsString("BYOAddonNotificationViewText")
            // Dismissing stores the flag in AppSession and calls this method again, which now
            // hides the root because the first condition fails.
            notificationViewButton.setOnClickListener { AppSession.hasSeenByoBestValueMessage = true; updateBestValueNotification() }
        }
    }

    /**
     * Method to expand this layout.
     */
    private fun expand(changeExpandState: Boolean) {
        binding?.partialExpandableHeader?.partialExpandableHeaderArrowIcon?.animate()?.rotation(180F)?.start()
        binding?.addonsExpandOptionsText?.gone()
        binding?.addonsTabs?.show()
        binding?.addonsRecycler?.show()
        if (changeExpandState) {
            expanded = expanded.not()
        }
        updateBestValueNotification()
    }

    /**
     * Factory for this fragment.
     */
    internal companion object Factory {
        /**
         * Method to create an instance of this fragment.
         */
        fun createInstance(step: BuildYourOwnAddons) = ByoAddonsFragment().apply {
            // step must be set before the fragment is used, since choices, onCreate, onViewCreated
            // and the title all read it.
            this.step = step
        }
    }
}
