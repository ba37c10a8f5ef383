package com.nordevio.orderandpay.order.orderpreferences.choice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.ProductChoice
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import choicelist.ChoiceListItem
import choicelist.ChoiceListener
import choicelist.ChoicesAdapter
import ui.closeKeyboardOnScroll
import com.nordevio.orderandpay.databinding.ChoicesBinding
import stock.StockChecker

/**
 * One step of the order-preferences flow where a single choice is picked from step.choices, for
 * the drink when step.drink is set and for the product otherwise.
 */
class ChoicesFragment : ChildOrderPreferencesFragment<ChoicesBinding, OrderPreferencePage.Choices>() {

    private var adapter: ChoicesAdapter? = null

    private var selectedChoice: ProductChoice? = null

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?) =
        ChoicesBinding.inflate(layoutInflater, container, false)

    /**
     * Returns the product we are currently choosing the preferences for, either the product from the [step]
     * or the drink product.
     */
    private fun activeProduct() = step.drink ?: step.product

    override fun customTitle() = activeProduct().displayName

    override fun customSubtitle() = activeProduct().description

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // Remove any choices if anyone has previously selected one
        if (step.drink != null) {
            orderPreferencesChoices.drinkChoices.remove(step.choices)
        } else {
            orderPreferencesChoices.choices.remove(step.choices)
        }
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {

        // Save user's choice
        currentChoice()?.let { choice ->
            // Check if we need to sync the portions of the current item and choice
            if (step.choices.relatedToPortions) {
                // Get the portion currently selected for the product
                val portion = if (step.drink == null) {
                    parent?.usersChoices()?.portion
                } else {
                    parent?.usersChoices()?.drinkPortion
                }

                // The portion stays as it is if none is selected, or if its relatedPortionId is
                // missing or matches none of activeProduct's portions. Otherwise a choice priced
                // above 0 with a non-premium portion swaps to the related portion, and so does a
                // choice priced at 0 with a premium portion.
                portion?.let {
                    // Get the portion related to the selected one
                    portion.relatedPortionId?.let { portionId ->
                        activeProduct().portions.find { it.id == portionId }
                    }?.let { newPortion ->
                        // Update user's choice if the price for choice is the opposite of the selected portion
                        if ((choice.priceValue > 0) != portion.isPremiumPortion) {
                            // replace users portion
                            if (step.drink == null) {
                                parent?.usersChoices()?.portion = newPortion
                            } else {
                                parent?.usersChoices()?.drinkPortion = newPortion
                            }
                        }
                    }
                }
            }

            step.drink?.let {
                // Stored with quantity 1 at the choice's own price. It replaces any earlier entry
                // for the same step.choices key.
                orderPreferencesChoices.drinkChoices[step.choices] =
                    BasketProductChoice(choice, 1, choice.priceValue)
            } ?: run {
                orderPreferencesChoices.choices[step.choices] = BasketProductChoice(choice, 1, choice.priceValue)
            }
        }
    }

    // the product choice from usersChoices or the default choice for the product
    private fun initialChoice(): ProductChoice? {
        // A choice saved earlier for step.choices takes precedence over the default. If neither
        // exists, the result is null and the progress button stays disabled.
        val savedChoices = if (step.drink != null) {
            parent?.usersChoices()?.drinkChoices
        } else {
            parent?.usersChoices()?.choices
        }
        return (savedChoices?.get(step.choices))?.productChoice
            ?: step.choices.productChoices.firstOrNull { it.productId == step.choices.defaultChoiceId }
    }

    private fun currentChoice() = selectedChoice

    /**
     * If a choice is already selected but there is no adapter or list, this returns without
     * changing the selection or the button.
     */
    private fun selectChoice(choice: ProductChoice?) {
        // deselect last and select new, then set current choice
        currentChoice()?.let { currentItem ->
            val index = adapter?.currentList
                ?.indexOfFirst { item -> (item as? ChoiceListItem.ChoiceItem)?.choice == currentItem }
                ?: return
            // The field is set before the notify, so the old row rebinds against the new selection
            // read through the listener.
            selectedChoice = choice
            adapter?.notifyItemChanged(index)
        } ?: run {
            selectedChoice = choice
        }
        // Moving forward is possible only while a choice is set.
        choice?.let { enableProgressButton() } ?: run { disableProgressButton() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Preselect the saved choice or the default one
        selectChoice(initialChoice())

        if (step.choices.showSearchBar) {
            // The subtitle is kept to one line when the search bar is shown.
            baseBinding?.g?.maxLines = 1
        }

        // Built after the initial selectChoice, so that first call only sets selectedChoice and
        // the button state.
        adapter = ChoicesAdapter(
            step.choices,
            object : ChoiceListener {
                override fun choiceSelected(choice: ProductChoice) {
                    // Out-of-stock choices are reported to the parent and never become selected.
                    if (!StockChecker.isInStock(choice.productId)) {
                        parent?.showOos(choice.productId)
                        return
                    }
                    selectChoice(choice)
                }

                // The adapter reads the selection from this fragment instead of keeping its own
                // copy.
                override fun currentChoice() = selectedChoice
            }
        )

        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@ChoicesFragment.adapter
            closeKeyboardOnScroll(this)
        }
    }

    companion object {
        fun createInstance(step: OrderPreferencePage.Choices) = ChoicesFragment().also { it.step = step }
    }
}
