/*
 * Lets the user pick one portion of the order's product, or of its drink when the step has one,
 * from a vertical list. Selecting a portion redraws the old and new rows, swaps in one Choices
 * page for each multiple-option choice that portion lists, and enables or disables the progress
 * button. On resume, if nothing is selected yet, it preselects the product's default portion when
 * that portion is shown. Moving forward writes the portion, plus a default custom choice when none
 * is set, into the shared choices; going back clears only a drink's portion. A customise cell
 * opens the custom-choice and additional-option pages when either exists.
 */
package com.nordevio.orderandpay.order.orderpreferences.portions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Portion
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferenceStep
import steps.MultiStep
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalChoices
import com.nordevio.orderandpay.databinding.PortionsBinding
import portionselection.PortionAdapter
import portionselection.PortionsContract
import settings.LocalizedStrings
import extensions.show

class PortionsFragment : ChildOrderPreferencesFragment<PortionsBinding, OrderPreferencePage.Portions>(), PortionsContract {

    companion object {
        /**
         * Every method reads step, so a fragment must come from here or have step set before it is
         * used.
         */
        fun createInstance(step: OrderPreferencePage.Portions): PortionsFragment {
            val fragment = PortionsFragment()
            fragment.step = step
            return fragment
        }
    }

    /**
     * Evaluated once, on first read: visible options whose localized PortionAdditionalChoices
     * entry exists (mapNotNull drops the rest) become one page, or null when none remain.
     */
    private val additionalOptionsLazy = lazy {
        val filteredOptions = activeProduct().additionalPortionOptions.filter {
            it.visible
        }.mapNotNull {
            LocalizedStrings.`object`("AdditionalPortionOption${it.feature}", "", PortionAdditionalChoices::class.java)
        }

        if (filteredOptions.isEmpty()) {
            return@lazy null
        }

        OrderPreferencePage.PortionAdditionalOptions(
            filteredOptions,
            step.product,
            step.drink
        )
    }

    /**
     * Only the first customise-related choice becomes the page; null when the active product has
     * none.
     */
    private val customChoiceLazy = lazy {
        val options = activeProduct().choices.filter { it.relatedToCustomise }

        if (options.isEmpty()) {
            return@lazy null
        }

        OrderPreferencePage.CustomChoice(options.first(), step.product, drink = step.drink)
    }

    private fun customChoice() = customChoiceLazy.value

    private var portionAdapter: PortionAdapter? = null

    /**
     * The old row's index is taken before the field changes, so both the old and the new rows are
     * redrawn. Extra steps are refreshed on every assignment, even when the value is unchanged.
     */
    override var selectedPortion: Portion? = null
        set(value) {
            field?.let {
                val index = step.portions.indexOf(it)
                field = value
                portionAdapter?.notifyItemChanged(index)
            } ?: run {
                field = value
            }
            value?.let {
                portionAdapter?.notifyItemChanged(step.portions.indexOf(it))
            }

            updateExtraSteps(value)
        }

    /**
     * A drink takes priority, so titles, choices and defaults come from it when present.
     */
    private fun activeProduct() = step.drink ?: step.product

    /**
     * A portion that lists choice ids 3 and 7, on a product whose multiple-option choices have ids
     * 3, 5 and 7, yields two Choices pages. A null portion injects an empty list and disables
     * progress.
     */
    private fun updateExtraSteps(value: Portion?) {
        if (value != null) {
            val choices = activeProduct().multipleOptionChoices(true).filter {
                value.choices.contains(it.choiceId)
            }

            val iterator = choices.map {
                OrderPreferencePage.Choices(it, step.product, step.drink)
            }

            parent?.injectExtraSteps(iterator, false)

            enableProgressButton()
        } else {
            parent?.injectExtraSteps(emptyList(), false)
            disableProgressButton()
        }

        setProgressButtonText()
    }

    override fun customSubtitle(): String {
        return activeProduct().description
    }

    override fun customTitle(): String {
        return activeProduct().displayName
    }

    /**
     * The main product's portion is kept when leaving backwards.
     */
    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        if (step.drink != null) {
            orderPreferencesChoices.drinkPortion = null
        }
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // Pre-select the default custom choice when none has been chosen yet
        if (orderPreferencesChoices.customChoice == null && orderPreferencesChoices.drinkCustomChoice == null) {
            // The default is the productChoices entry whose productId equals defaultChoiceId. If
            // nothing matches, nothing is stored.
            customChoice()?.let { preFill ->
                preFill.customChoices?.productChoices?.let { productChoices ->
                    val choice = productChoices.find { choice ->
                        choice.productId == customChoice()?.customChoices?.defaultChoiceId
                    }
                    choice?.let {
                        // Stored with quantity 1 at the choice's own price, in the drink field on
                        // a drink step.
                        val basketChoice = BasketProductChoice(it, 1, it.priceValue)

                        if (step.drink != null) {
                            orderPreferencesChoices.drinkCustomChoice = basketChoice
                        } else {
                            orderPreferencesChoices.customChoice = basketChoice
                        }
                    }
                }
            }
        }

        // The portion is written even when null.
        if (step.drink != null) {
            orderPreferencesChoices.drinkPortion = selectedPortion
        } else {
            orderPreferencesChoices.portion = selectedPortion
        }
    }

    /**
     * Only a drink supplies a minimum age; a product-only step gives null.
     */
    override fun minimumAge(): Int? {
        step.drink?.minimumAge?.let {
            return it
        }
        return null
    }

    override fun onResume() {
        super.onResume()

        // A portion the user already picked is kept on return. The setter is not called in that
        // case, so the else branch re-injects the extra steps and restores the button state.
        if(selectedPortion == null) {
            var product : Product?

            if(step.drink != null) {
                product = step.drink
            } else {
                product = step.product
            }

            // Null when there is no default id or no portion in the product's list matches it.
            var portion = product?.defaultPortionId?.let { portionId ->
                product?.portions?.find { it.id == portionId }
            }

            // A hidden default portion falls back to its related portion
            if (portion != null) {
                // A hidden default falls back to its related portion, looked up in the active
                // product's portions. If that one is also hidden, nothing is preselected.
                portion = portion.takeIf { it.showPortion }
                    ?: product?.portions?.find { it.id == portion?.relatedPortionId }

                portion = portion?.takeIf { it.showPortion }
            }

            // Assigning through the setter redraws the rows and updates the extra steps; a null
            // assignment leaves progress disabled.
            selectedPortion = portion
        }
        else {
            updateExtraSteps(selectedPortion)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Row indices come from step.portions, the same list the setter searches. This fragment
        // serves as the PortionsContract whose selectedPortion it overrides.
        portionAdapter = PortionAdapter(
            step.portions,
            step.drink != null,
            this
        )

        binding?.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = portionAdapter
        }

        binding?.customiseCell?.let { customiseCell ->
            val items = mutableListOf<Any>()

            // The cell is initialised and shown once for each page that exists, and each page is
            // collected for the click handler.
            customChoice()?.let {
                parent?.usersChoices()?.let { choices ->
                    customiseCell.init(choices)
                }
                customiseCell.hideTopSeparator()
                customiseCell.show()
                items.add(it)
            }
            additionalOptionsLazy.value?.let {
                parent?.usersChoices()?.let { choices ->
                    customiseCell.init(choices)
                }
                customiseCell.hideTopSeparator()
                customiseCell.show()
                items.add(it)
            }

            customiseCell.setOnClickListener {
                // The customise pages are a detour that goes back here when done.
                items.filterIsInstance<MultiStep>().forEach { it.numberOfSteps = items.size }
                parent?.injectExtraSteps(items.filterIsInstance<OrderPreferenceStep>(), true)
            }
        }
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): PortionsBinding {
        return PortionsBinding.inflate(layoutInflater, container, false)
    }
}
