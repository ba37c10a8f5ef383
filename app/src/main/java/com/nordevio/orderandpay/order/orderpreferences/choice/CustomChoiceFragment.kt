/*
 * Shows a vertical list of custom choices for one order-preferences step and saves the picked one
 * into the shared OrderPreferencesChoices. Each read and write goes to the drink fields when
 * step.drink is set and to the main fields otherwise. onViewCreated preselects the saved or
 * default choice before the adapter exists, then builds a ChoicesAdapter whose listener turns away
 * out-of-stock picks and passes the rest to selectChoice. goingForward keeps the previously saved
 * custom choice on the step, and goingBack puts it back.
 */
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
import preferences.ChildOrderPreferencesHost
import preferences.concatBaseAdapter
import choicelist.ChoiceListItem
import choicelist.ChoiceListener
import choicelist.ChoicesAdapter
import ui.closeKeyboardOnScroll
import extensions.orFalse
import com.nordevio.orderandpay.databinding.CustomChoiceBinding
import stock.StockChecker

class CustomChoiceFragment :
    ChildOrderPreferencesFragment<CustomChoiceBinding, OrderPreferencePage.CustomChoice>(),
    ChildOrderPreferencesHost {

    private var adapter: ChoicesAdapter? = null

    private var selectedChoice: ProductChoice? = null

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?) =
        CustomChoiceBinding.inflate(layoutInflater, container, false)

    /**
     * Title and subtitle are null whenever the step has no drink.
     */
    override fun customTitle() = step.drink?.displayName

    override fun customSubtitle() = step.drink?.description

    override fun showIndicators(): Boolean {
        return false
    }

    /**
     * Nothing is restored if goingForward never ran or no custom choice had been saved before it.
     */
    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // put previous choice back
        step.previousCustomChoice?.let {
            if (step.drink != null) {
                orderPreferencesChoices.drinkCustomChoice = it
            } else {
                orderPreferencesChoices.customChoice = it
            }
        }
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // Keep the previous custom choice on the step so it can be restored when going back
        step.previousCustomChoice = if (step.drink != null) {
            // This must be read before the new choice is written below, since both use the same
            // drink or main field.
            parent?.usersChoices()?.drinkCustomChoice
        } else {
            parent?.usersChoices()?.customChoice
        }

        // Save user's choice
        currentChoice()?.let {
            if (step.drink != null) {
                // Quantity is always 1 and the price is the choice's own priceValue; with no
                // selection nothing is written.
                orderPreferencesChoices.drinkCustomChoice = BasketProductChoice(it, 1, it.priceValue)
            } else {
                orderPreferencesChoices.customChoice = BasketProductChoice(it, 1, it.priceValue)
            }
        }
    }

    private fun currentChoice() = selectedChoice

    /**
     * When a previous selection exists, its row is found in the adapter list and redrawn so it
     * shows as deselected.
     */
    private fun selectChoice(choice: ProductChoice?) {
        // deselect last and select new, then set current choice
        currentChoice()?.let { currentItem ->
            val index = adapter?.currentList
                ?.indexOfFirst { item -> (item as? ChoiceListItem.ChoiceItem)?.choice == currentItem }
                ?: return
            selectedChoice = choice
            adapter?.notifyItemChanged(index)
        } ?: run {
            selectedChoice = choice
        }
        // The progress button is on only while a choice is selected, so a null preselection leaves
        // the user unable to continue.
        choice?.let { enableProgressButton() } ?: run { disableProgressButton() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved custom choice, or the default one
        with(
            (if (step.drink != null) {
                parent?.usersChoices()?.drinkCustomChoice?.productChoice
            } else {
                parent?.usersChoices()?.customChoice?.productChoice
            }) ?: step.customChoices.productChoices.find { it.productId == step.customChoices.defaultChoiceId }
        ) {
            // The adapter is still null and selectedChoice starts null here, so selectChoice only
            // stores the value and sets the button.
            selectChoice(this)
        }

        adapter = ChoicesAdapter(
            step.customChoices,
            object : ChoiceListener {
                override fun choiceSelected(choice: ProductChoice) {
                    // An out-of-stock pick makes the parent show its out-of-stock notice and
                    // leaves the current selection unchanged.
                    if (!StockChecker.isInStock(choice.productId)) {
                        parent?.showOos(choice.productId)
                        return
                    }
                    selectChoice(choice)
                }

                // The adapter reads the fragment's live selection through this to mark the
                // selected row.
                override fun currentChoice() = selectedChoice
            }
        )

        binding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The list is wrapped by concatBaseAdapter with this fragment as host; if the adapter
            // were null the list would get none.
            adapter = this@CustomChoiceFragment.adapter?.let {
                concatBaseAdapter(it, 1, this@CustomChoiceFragment)
            }
            closeKeyboardOnScroll(this)
        }

        // A missing parent counts as not the first page.
        setCancelButton(parent?.isFirstPage.orFalse())
    }

    companion object {
        /**
         * The step is set right after construction, before onViewCreated reads it.
         */
        fun createInstance(step: OrderPreferencePage.CustomChoice) = CustomChoiceFragment().also { it.step = step }
    }
}
