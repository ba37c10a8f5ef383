/*
 * Lets the user pick the drink included with step.product from a menu fetched through AppSession,
 * shown as expandable sections in one ConcatAdapter. onViewCreated first builds filteredSubMenu by
 * filling guest ale groups with the current guest ales or dropping them. It then folds the product
 * groups into ExpandableGroupAdapter sections and appends a footer. The selectedOption setter is
 * the hub: it notifies every adapter implementing DrinkSelectionListener and toggles the proceed
 * button. proceedAction can inject follow-up pages for the chosen product, and goingForward and
 * goingBack write or clear the drink in the shared choices.
 */
package com.nordevio.orderandpay.order.orderpreferences.includesadrink

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.order.menu.model.ProductGroup
import com.nordevio.orderandpay.order.menu.model.SubMenu
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import hd.DrinkFooterAdapter
import drinks.DrinkOption
import hd.ExpandableGroupAdapter
import hd.IncludesADrinkHost
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.IncludesADrinkBinding
import session.AppSession

class IncludesADrinkFragment :
    ChildOrderPreferencesFragment<IncludesADrinkBinding, OrderPreferencePage.IncludesADrink>(),
    IncludesADrinkHost {
    companion object {
        fun createInstance(step: OrderPreferencePage.IncludesADrink): IncludesADrinkFragment =
            IncludesADrinkFragment().apply {
                this.step = step
            }
    }
    /**
     * Stays null when AppSession has no drink menu for the product. In that case no sections are
     * built, and the custom title and subtitle are null.
     */
    var filteredSubMenu: SubMenu? = null
    /**
     * Replaced in onViewCreated. Until then it is empty, so setter notifications reach no
     * listener.
     */
    var adapter = ConcatAdapter()
    override var selectedOption: DrinkOption? = null
        set(value) {
            // The old value is captured before assignment so listeners can redraw both the
            // previous and the new selection.
            val oldValue = field
            field = value
            adapter.adapters.filterIsInstance<DrinkSelectionListener>().forEach {
                it.drinkSelectionChanged(oldValue, value)
            }
            if(value == null) {
                disableProgressButton()
            } else {
                enableProgressButton()
            }
            setProgressButtonText()
        }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): IncludesADrinkBinding =
        IncludesADrinkBinding.inflate(layoutInflater, container, false)

    /**
     * Implemented by child adapters that must redraw when the selection moves.
     */
    interface DrinkSelectionListener {
        fun drinkSelectionChanged(oldOption: DrinkOption?, newOption: DrinkOption?)
    }

    override fun customSubtitle() = filteredSubMenu?.headerDescription
    override fun customTitle() = filteredSubMenu?.headerText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // filteredSubMenu is assigned before super.onViewCreated runs, so customTitle and
        // customSubtitle already return its header values during that call.
        val menu = AppSession.getIncludesADrinkMenu(step.product)
        menu?.let {
            val guestAleMenu = AppSession.guestAlesMenu
            // Fill guest ale groups with the current guest ales, or drop them when none are available
            var guestAleGroups = guestAleMenu?.subMenu?.firstOrNull()?.productGroups?.firstOrNull()?.products
                ?.takeIf { it.isNotEmpty() }
                ?.let { guestAles ->
                    it.copy(
                        productGroups = it.productGroups.map {
                            when {
                                it.isGuestAles -> it.copy(products = guestAles)
                                else -> it
                            }
                        }.toMutableList()
                    )
                }
            // No usable guest ales, from a missing menu or an empty product list, means every
            // isGuestAles group is removed rather than shown empty.
            if(guestAleGroups == null) {
                guestAleGroups = it.copy(
                    productGroups = it.productGroups.filter {
                        !it.isGuestAles
                    }.toMutableList()
                )
            }
            filteredSubMenu = guestAleGroups
        }
        super.onViewCreated(view, savedInstanceState)
        // Disabled until a selection exists. Assigning selectedOption at the end re-evaluates it.
        disableProgressButton()
        // With view types not isolated, child adapters' view types are used as they are and can
        // share view holders across adapters.
        adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setIsolateViewTypes(false)
                .build()
        )
        binding?.root?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        // Gives accordion behaviour: opening one section collapses every other
        // ExpandableGroupAdapter, matched by group equality.
        val groupCollapseHandler: (DrinkOption.GroupOption) -> Unit = { handledGroup ->
            adapter.adapters.filterIsInstance<ExpandableGroupAdapter>()
                .filter { it.group != handledGroup }
                .forEach { it.expand(false) }
        }
        // Forwarded to the parent; nothing happens when there is no parent.
        val outOfStockHandler: (Long) -> Unit = { productId ->
            parent?.showOos(productId)
        }
        // A group with a header starts a new expandable section; groups without one are appended to the open section
        var openGroup: ProductGroup? = null
        var openGroupContents = mutableListOf<DrinkOption>()
        filteredSubMenu?.productGroups?.forEach { groups ->
            when(groups.groupHeader.length > 0) {
                true -> {
                    // Closes the previous section before the new header opens its own.
                    if(openGroup != null) {
                        adapter.addAdapter(
                            ExpandableGroupAdapter(
                                DrinkOption.GroupOption(openGroup?.groupHeader ?: "", openGroup?.groupDescription ?: "", openGroupContents),
                                groupCollapseHandler,
                                outOfStockHandler,
                                this@IncludesADrinkFragment
                            )
                        )
                    }
                    openGroup = groups
                    openGroupContents = groups.products.map { DrinkOption.ProductOption(it) }.toMutableList()
                }
                else -> {
                    if(groups.groupDescription.length > 0) {
                        openGroupContents.add(DrinkOption.Description(groups.groupDescription))
                    }
                    openGroupContents.addAll(groups.products.map { DrinkOption.ProductOption(it) })
                }
            }
        }
        // The loop only closes a section when the next header arrives, so the last open section is
        // added here.
        if(openGroup != null) {
            adapter.addAdapter(
                ExpandableGroupAdapter(
                    DrinkOption.GroupOption(openGroup?.groupHeader ?: "", openGroup?.groupDescription ?: "", openGroupContents),
                    groupCollapseHandler,
                    outOfStockHandler,
                    this@IncludesADrinkFragment
                )
            )
        }
        // The footer is added after all sections, so it sits at the end of the list.
        adapter.addAdapter(DrinkFooterAdapter(this@IncludesADrinkFragment))
        // Restores the choice saved by goingForward. It runs the setter so listeners and the
        // button state match it.
        selectedOption = step.selectedChoice
    }

    /**
     * Continue is shown when further pages will follow: age not yet verified for a non-zero
     * minimumAge, a choice unrelated to customise or portions, or any portions. Otherwise the base
     * text is used.
     */
    override fun proceedButtonText() = selectedOption
        ?.let { option ->
            when(option) {
                is DrinkOption.ProductOption -> option.product
                else -> null
            }
        }
        ?.takeIf {
            (it.minimumAge != 0 && !AppSession.hasVerifiedAge)
                || it.choices.any { choice -> !choice.relatedToCustomise && !choice.relatedToPortions }
                || it.portions.isNotEmpty()
        }
        ?.let {
            NNSettingsString("OrderPreferencesDialogContinueButton")
        }
        ?: super.proceedButtonText()

    override fun proceedAction() = selectedOption
        ?.let { option ->
            when(option) {
                is DrinkOption.ProductOption -> option.product
                else -> null
            }
        }
        ?.takeIf {
            // This check is broader than the pages actually added. For example, a verified age
            // with no portions or eligible choices yields an empty list, which is then dropped so
            // nothing is injected.
            it.portions.isNotEmpty() || it.choices.isNotEmpty() || it.minimumAge != 0
        }
        ?.let {
            // Pages are added in a fixed order: age check, then portions, then one page per
            // remaining choice.
            mutableListOf<OrderPreferenceStep>().apply {
                if(it.minimumAge != 0 && !AppSession.hasVerifiedAge) {
                    add(
                        OrderPreferencePage.AgeRestriction(
                            customTitle(),
                            customSubtitle(),
                            step.product,
                            it
                        )
                    )
                }
                if(it.portions.isNotEmpty()) {
                    add(
                        OrderPreferencePage.Portions(
                            it.portions,
                            step.product,
                            it
                        )
                    )
                }
                it.choices
                    .filter { !it.relatedToCustomise && !it.relatedToPortions }
                    .forEach { choice ->
                        add(OrderPreferencePage.Choices(choice, step.product, it))
                    }
            }
            .takeIf { it.isNotEmpty() }
            ?.let {
                // Injects the built pages through the parent. Nothing happens when there is no
                // parent.
                parent?.injectExtraSteps(it, true)
            }
    }

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // Leaving backwards discards the drink from the shared choices.
        orderPreferencesChoices.drink = null
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // Saved on the step so that reopening this page restores the selection in onViewCreated.
        step.selectedChoice = selectedOption
        // Only a product option becomes the drink; any other option type stores null.
        orderPreferencesChoices.drink =
            selectedOption
                ?.let { option ->
                    when(option) {
                        is DrinkOption.ProductOption -> option.product
                        else -> null
                    }
                }
    }
}
