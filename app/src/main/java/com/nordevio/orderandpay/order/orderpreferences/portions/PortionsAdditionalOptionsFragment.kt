/*
 * Shows one page of portion add-on choices as a vertical list, preselecting each row from the
 * parent's saved choices and writing the rows' choices back when the user proceeds. Pages with a
 * drink read and write the drink map in the user's choices, and pages without one use the plain
 * map. Every selection change re-checks whether the progress button is enabled by comparing the
 * current rows with the saved map. The adapter is only built in onViewCreated, so selectionChange
 * and proceedAction find no rows before that.
 */
package com.nordevio.orderandpay.order.orderpreferences.portions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.order.orderpreferences.model.PortionAdditionalOption
import preferences.ChildOrderPreferencesHost
import preferences.concatBaseAdapter
import id.AdditionalOptionsView
import id.PortionAdditionalOptionItem
import extensions.orFalse
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.PortionAdditionalOptionsBinding

class PortionsAdditionalOptionsFragment : ChildOrderPreferencesFragment<PortionAdditionalOptionsBinding, OrderPreferencePage.PortionAdditionalOptions>() , AdditionalOptionsView, ChildOrderPreferencesHost {

    /**
     * Set in onViewCreated. selectionChange and proceedAction read the option rows back from its
     * child adapters; while it is null, orEmpty gives them an empty list.
     */
    private var concatAdapter: ConcatAdapter? = null

    companion object {
        /**
         * The page step is assigned directly on the new instance, and every override below reads
         * it.
         */
        fun createInstance(step: OrderPreferencePage.PortionAdditionalOptions): PortionsAdditionalOptionsFragment {
            val fragment = PortionsAdditionalOptionsFragment()
            fragment.step = step
            return fragment
        }
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): PortionAdditionalOptionsBinding = PortionAdditionalOptionsBinding.inflate(layoutInflater, container, false)

    override fun backAction(): Unit? = parent?.goToPreviousPage(!step.isCustomisation)

    /**
     * The drink's text, when present, takes precedence over the base subtitle, and the same holds
     * for the title below.
     */
    override fun customSubtitle(): String? = step.drink?.description ?: super.customSubtitle()

    override fun customTitle(): String? = step.drink?.displayName ?: super.customTitle()

    override fun showIndicators(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One row per additional portion choice, preselected with the option saved under that same
        // choice key in whichever map matches this page.
        val additionalPortions = step.additionalPortionChoices.map {
            PortionAdditionalOptionItem(it, this).apply {
                this.selectedOption = if (step.drink == null) {
                    parent?.usersChoices()?.portionAdditionalOptions?.get(it)
                } else {
                    parent?.usersChoices()?.drinkPortionAdditionalOptions?.get(it)
                }
            }
        }

        concatAdapter = concatBaseAdapter(additionalPortions, 1, this)

        binding?.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = concatAdapter
        }

        // Run once here so the button state reflects the preloaded selections before the user
        // touches anything.
        selectionChange()
        setCancelButton(parent?.isFirstPage.orFalse())
    }

    override fun selectionChange() {
        // Customisation pages can always proceed, whether or not anything changed.
        if (step.isCustomisation) {
            enableProgressButton()
        } else {
            // Only rows whose selection is a PortionAdditionalOption count. Sorting by freeText
            // makes the comparison below ignore row order.
            val selectedOptions = concatAdapter?.adapters.orEmpty().filterIsInstance<PortionAdditionalOptionItem>().mapNotNull {
                val option = it.selectedOption
                if (option is PortionAdditionalOption) option else null
            }.sortedBy { it.freeText }

            // Drinks keep their own set of portion options
            val existingOptions = (parent?.usersChoices()?.portionAdditionalOptions ?: emptyMap()).takeIf { step.drink == null } ?: parent?.usersChoices()?.drinkPortionAdditionalOptions ?: emptyMap()

            // List equality. For example, saved {A} with A still selected gives false, while
            // clearing A gives [] versus [A], which is true.
            val stateChanges = selectedOptions != existingOptions.values.sortedBy { it.freeText }

            // A customise-related drink choice or any custom choice keeps the button enabled even
            // when nothing changed.
            if (parent?.usersChoices()?.drink?.choices?.firstOrNull { it.relatedToCustomise } != null || parent?.usersChoices()?.customChoice != null) {
                enableProgressButton()
            } else if (stateChanges) {
                enableProgressButton()
            } else {
                disableProgressButton()
            }
        }
    }

    override fun proceedAction(): Unit? {
        // Rows with no choicePair are dropped. If two pairs share a key, putAll keeps the last
        // one.
        val options = concatAdapter?.adapters.orEmpty().filterIsInstance<PortionAdditionalOptionItem>().mapNotNull { it.choicePair }

        if (step.drink == null) {
            parent?.usersChoices()?.portionAdditionalOptions?.let {
                // Clearing before putAll replaces the saved map whole, so deselected choices drop
                // out instead of lingering.
                it.clear()
                it.putAll(options)
            }
        } else {
            parent?.usersChoices()?.drinkPortionAdditionalOptions?.let {
                it.clear()
                it.putAll(options)
            }
        }

        // Non-customisation pages jump back numberOfSteps pages. Customisation pages return null
        // and do no navigation here.
        return if (step.isCustomisation.not()) {
            parent?.goBackPages(step.numberOfSteps)
        } else {
            null
        }
    }

    override fun proceedButtonText(): String = "OrderPreferencesUpdateButtonTitle".NNSettingsString()

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) { }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) { }

    @Keep
    interface AdditionalOptionViewType {
        fun viewType(): Int

        companion object {
            const val HEADER = 0
            const val OPTION = 1
        }
    }
}
