/*
 * Shows one preference step's common till request choice groups in a vertical list, keeps at most
 * one chosen option per group, and enables or disables the proceed button to match. On view
 * creation it copies any earlier answers for this step's groups from the parent's shared choices,
 * then attaches a lazily built adapter whose group adapters call back through selectChoice and
 * selectedChoice. Leaving the step edits only this step's groups in the shared
 * OrderPreferencesChoices: going back removes them, going forward replaces them with the current
 * selection.
 */
package com.nordevio.orderandpay.order.orderpreferences.commontillrequest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import preferences.concatBaseAdapter
import preferences.ChildOrderPreferencesHost
import gd.CommonTillRequestChoiceGroupAdapter
import gd.CommonTillRequestHost
import helpers.showIfNotBlank
import extensions.gone
import extensions.orFalse
import extensions.showIf
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.CommonTillRequestBinding
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding as OrderPreferenceHeaderInfo

class CommonTillRequestFragment :
    ChildOrderPreferencesFragment<CommonTillRequestBinding, OrderPreferencePage.CommonTillRequest>(),
    CommonTillRequestHost,
    ChildOrderPreferencesHost {
    companion object {
        fun createInstance(step: OrderPreferencePage.CommonTillRequest): CommonTillRequestFragment =
            CommonTillRequestFragment().apply {
                this.step = step
            }
    }
    /**
     * Keyed by group, so choosing again in a group overwrites the earlier choice. Its size is
     * compared with the group count to decide whether every group is answered.
     */
    val selectedChoices: MutableMap<CommonTillRequestChoiceGroup, CommonTillRequestChoice> = mutableMapOf()
    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?) = CommonTillRequestBinding.inflate(layoutInflater, container, false)

    /**
     * Lazy, so step is read only when the list is attached in onViewCreated, after createInstance
     * has assigned it.
     */
    private val adapterLazy = lazy {
        val adapters = step.commonTillRequest.commonTillRequestChoiceGroups.map {
            CommonTillRequestChoiceGroupAdapter(it, this)
        }
        concatBaseAdapter(adapters, 3, this)
    }
    /**
     * With showAlways set, the last page gets the add-to-basket key and any other page the
     * continue key. Without it, the update key is used.
     */
    override fun proceedButtonText() = NNSettingsString(
        if (step.commonTillRequest.showAlways) {
            if(parent?.isLastPage.orFalse()) "OrderPreferencesDialogAddToBasketButton"
            else {
                if(step.commonTillRequest.showAlways) "OrderPreferencesDialogContinueButton"
                else "OrderPreferencesUpdateButtonTitle"
            }
        } else {
            if(step.commonTillRequest.showAlways) "OrderPreferencesDialogContinueButton"
            else "OrderPreferencesUpdateButtonTitle"
        }
    )

    fun updateProgressButton() {
        // Only showAlways steps require an answer per group. For example, 3 groups with 2 chosen
        // disables the button, while a step without showAlways keeps it enabled even with nothing
        // chosen.
        if(step.commonTillRequest.showAlways
            && selectedChoices.size != step.commonTillRequest.commonTillRequestChoiceGroups.size) disableProgressButton()
        else enableProgressButton()
        setProgressButtonText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Filtering keeps answers belonging to other steps' groups out of this map. A null parent
        // or missing choices seeds nothing.
        selectedChoices.putAll(
            parent?.usersChoices()?.commonTillRequests
                ?.filter { step.commonTillRequest.commonTillRequestChoiceGroups.contains(it.key) }
                ?: mutableMapOf()
        )

        binding?.recyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.adapter = adapterLazy.value
        }
        // Sets the button state from the seeded answers before the user taps anything.
        updateProgressButton()
    }

    override fun selectChoice(group: CommonTillRequestChoiceGroup, choice: CommonTillRequestChoice?) {
        // A null choice clears the group, which on a showAlways step disables the button again.
        if(choice == null) {
            selectedChoices.remove(group)
        } else {
            selectedChoices[group] = choice
        }
        updateProgressButton()
    }

    override fun selectedChoice(group: CommonTillRequestChoiceGroup) =
        selectedChoices[group]


    override fun updateHeaderInfo(binding: OrderPreferenceHeaderInfo) {
        with(step.commonTillRequest) {
            // Title and separator appear only for a non-blank ctrHeader. The arrow is hidden
            // because this header does not expand.
            binding.partialExpandableHeaderTitle.showIfNotBlank(ctrHeader)
            binding.partialExpandableHeaderSeparatorView.showIf { ctrHeader.isNotBlank() }
            binding.partialExpandableHeaderSubtitle.showIfNotBlank(ctrDescription)
            binding.partialExpandableHeaderArrowIcon.gone()
        }
    }

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
        // Only this step's groups are removed; answers from other steps stay in the shared map.
        step.commonTillRequest.commonTillRequestChoiceGroups.forEach {
            orderPreferencesChoices.commonTillRequests.remove(it)
        }
    }

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {
        // Removing first means a group deselected here loses its earlier answer, which putAll
        // alone would leave in place.
        step.commonTillRequest.commonTillRequestChoiceGroups.forEach {
            orderPreferencesChoices.commonTillRequests.remove(it)
        }
        orderPreferencesChoices.commonTillRequests.putAll(selectedChoices)
    }
}
