/*
 * Lets the user fill a fixed number of included build-your-own slots for one order-preference
 * step, keeping the picks in byoChoices. The adapter reports picks and removals through addChoice
 * and removeChoice, which refresh the list and then call setProgressButtonText. proceedButtonText
 * enables the button only when every slot is filled and picks the button text from the count left.
 * onViewCreated builds the header, the filter tabs and the list. goingForward hands the picks to
 * OrderPreferencesChoices, and goingBack clears them there.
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
import com.nordevio.orderandpay.databinding.OrderPreferencesByoBinding
import byoselection.ByoAdapter
import byoselection.ChoiceSelectionListener
import byoselection.FilterTab
import byoselection.FilterTabSelectedListener
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import extensions.color
import extensions.drawable
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.then
import json.Mapper
import settings.NNSettingsString
import typeutil.collectionType
import extensions.show
import helpers.showIfNotBlank

class ByoFragment : ChildOrderPreferencesFragment<OrderPreferencesByoBinding, OrderPreferencePage.BuildYourOwnIncluded>(), ChoiceSelectionListener {

    private val choices by lazy {
        step.choices
    }

    /**
     * Parsed from the BYOFilterTabDefinitions setting as a JSON list; any exception while parsing
     * leaves an empty list, so no tabs are added.
     */
    private var filterTabs: List<FilterTab> = collectionType(
        List::class.java,
        FilterTab::class.java
    ).let { type ->
        try {
            Mapper.get().readValue<List<FilterTab>>(
                NNSettingsString("BYOFilterTabDefinitions"),
                type
            )
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Picks in the order made; addChoice does not check for duplicates, and removeChoice drops
     * only the first equal entry.
     */
    private val byoChoices: MutableList<ProductChoice> = ArrayList()

    /**
     * Lazy because step is assigned after construction in createInstance; the adapter is given the
     * number of slots to fill.
     */
    private val adapter: ByoAdapter by lazy {
        ByoAdapter(step.product.byoItems, this)
    }

    override fun addChoice(choice: ProductChoice) {
        byoChoices += choice

        // With byoItems 3, the third pick redraws the whole list, while the first two refresh only
        // their own row.
        if (step.product.byoItems == byoChoices.size)
            adapter.notifyDataSetChanged()
        else
            adapter.notifyItemChanged(adapter.items.indexOf(choice))

        setProgressButtonText()
    }

    override fun customTitle() = NNSettingsString("BYOTitleFormat", mapOf(
        "{TITLE}" to step.product.displayName,
        "{PRICE}" to step.product.displayPrice
    ))

    override fun customSubtitle() = ""

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // Going back stores a fresh empty list, while byoChoices in this fragment is left as it
        // is.
        orderPreferencesChoices.byoIncludedItems = ArrayList<ProductChoice>()
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        orderPreferencesChoices.byoIncludedItems = byoChoices
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arrow is hidden, and the title and subtitle appear only when the addons supply
        // non-blank text.
        binding?.expandableHeader?.run {
            partialExpandableHeaderTitle.showIfNotBlank(step.product.getAddons()?.byoIncludedHeader)
            partialExpandableHeaderSeparatorView.showIf {
                choices.isNotEmpty()
            }
            partialExpandableHeaderSubtitle.showIfNotBlank(step.product.getAddons()?.addOnDescription)
            partialExpandableHeaderArrowIcon.gone()
        }
        binding?.infoText?.gone()

        binding?.tabs?.apply {
            root.apply {
                // Clearing first keeps a recreated view from duplicating tabs.
                removeAllTabs()

                addOnTabSelectedListener(FilterTabSelectedListener(this@ByoFragment, this))

                val showingFilterTabs = mutableListOf<FilterTab>()

                // Keep only the tabs that could be added with a title or an icon
                filterTabs.forEach { filterTab ->
                     if ((filterTab.titleKey.isNotEmpty()).then {
                             // A title key wins; the icon is tried only when titleKey is empty,
                             // and a tab whose drawable can't be resolved is skipped.
                             addTab(newTab().setText(NNSettingsString(filterTab.titleKey)))
                             true
                         } ?: filterTab.assetName.isNotBlank().then { ->
                            context.drawable(filterTab.assetName)?.run {
                                // mutate() gives this drawable its own state, so the inactive tint
                                // does not spread to other uses of the same resource.
                                mutate().colorFilter = PorterDuffColorFilter(context.color(R.color.nwsTitleSgtCtrlInactiveTextColor), PorterDuff.Mode.SRC_IN)
                                addTab(newTab().setIcon(this))
                                true
                            }
                        } ?: false
                    ) {
                        showingFilterTabs += filterTab
                    }
                }

                // Keeping only the added tabs, in order, makes each list index match the position
                // of its tab.
                filterTabs = showingFilterTabs
            }
        }

        binding?.tabs?.show()
        binding?.recyclerView?.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@ByoFragment.adapter
            show()
        }

        setProgressButtonText()
    }

    override fun proceedButtonText(): String {
        // If more picks than slots are held, remaining is negative, and the button stays disabled.
        var remaining = (step.product.byoItems - byoChoices.size)

        (remaining == 0).then {
            enableProgressButton()
        } ?: run {
            disableProgressButton()
        }

        // The first match wins. With byoItems 3, no picks gives the initial key, one pick (2 left)
        // the plural key, two picks (1 left) BYOChooseOptionButtonText, and three picks the
        // continue key. With byoItems 1 and nothing picked, remaining equals byoItems, so the
        // initial key is used.
        val textKey = (remaining == 0).then(
            ContinueButtonTextProvider
        ) ?: (remaining == step.product.byoItems).then(
            InitialChooseOptionsTextProvider
        ) ?: (remaining > 1).then(
            ChooseOptionsTextProvider
        ) ?: "BYOChooseOptionButtonText"

        return NNSettingsString(textKey, mapOf(
            "{REMAINING}" to remaining.toString()
        ))
    }

    override fun removeChoice(choice: ProductChoice) {
        // Read before removal, so that undoing a full selection (for example 3 of 3) redraws the
        // whole list, just as filling the last slot did in addChoice.
        val allOptionsSelected = step.product.byoItems == byoChoices.size

        byoChoices.remove(choice)

        if (allOptionsSelected)
            adapter.notifyDataSetChanged()
        else
            adapter.notifyItemChanged(adapter.items.indexOf(choice))

        setProgressButtonText()
    }

    /**
     * Returns the live list rather than a copy.
     */
    override fun selectedChoices(): List<ProductChoice> = byoChoices

    override fun showOos(productChoice: ProductChoice) {
        // Only the product id is forwarded; with no parent, nothing happens.
        parent?.showOos(productChoice.productId)
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ) = OrderPreferencesByoBinding.inflate(layoutInflater, container, false)

    companion object {
        // step must be set before choices or adapter are first read, since both read it lazily.
        fun createInstance(step: OrderPreferencePage.BuildYourOwnIncluded): ByoFragment = ByoFragment().apply {
            this.step = step
        }

        // Each provider is a Function0 that returns a settings key; they are passed to then in
        // proceedButtonText.
        private object ContinueButtonTextProvider : Function0<String> {
            override fun invoke() = "OrderPreferencesDialogContinueButton"
        }

        private object InitialChooseOptionsTextProvider : Function0<String> {
            override fun invoke() = "BYOInitialChooseOptionsButtonText"
        }

        private object ChooseOptionsTextProvider : Function0<String> {
            override fun invoke() = "BYOChooseOptionsButtonText"
        }

    }

}
