/*
 * Builds one option list for each pending portion option that has a matching settings object, then
 * re-selects earlier choices. Each PortionOption's feature forms the key
 * "AdditionalPortionOption"+feature. A found PortionChoices is appended to portionOptions, and its
 * inflated view is added to the container and tagged with that object. Once all views exist, each
 * previous option is matched to its owning PortionChoices. The tagged view is then found, the
 * choice is stored by that object's position in portionOptions, its row is refreshed and the clear
 * button is updated.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.layoutInflater
import extensions.gone
import extensions.show
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.FragmentOrderPrefOptionsBinding
import com.nordevio.orderandpay.databinding.ReusablePreferencesOptionsViewBinding
import com.nordevio.orderandpay.utils.ObservableValue
import com.nordevio.orderandpay.order.menu.model.PortionOption
import com.nordevio.orderandpay.order.orderpreferences.model.Option
import com.nordevio.orderandpay.order.orderpreferences.model.PortionChoices

class AdditionalPortionChoiceFragment : OptionFragment() {

    /**
     * Options chosen before; they are applied again once the option lists have been rebuilt.
     */
    private var previouslySelectedChoices by ObservableValue<List<Option>>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(FragmentOrderPrefOptionsBinding.bind(view)) {
            val additionalOptionItems = fragmentOrderPrefOptionContainer
            // The single main list is hidden because every portion option gets its own inflated
            // list in the container.
            fragmentOrderPrefMainOptionsLayout.gone()
            // Collects each matched feature in order, for example features 1 and 3 give "13", to
            // build the footer key.
            var featureIndexes = ""
            ((pendingChoiceEvents as? List<PortionOption>)?.takeIf { it.isNotNullOrEmpty() })?.let { portionOptionList ->
                portionOptionList.forEachIndexed { index, portionOption ->
                    NNSettingsObject("AdditionalPortionOption".plus(portionOption.feature), PortionChoices::class.java)?.let {
                        portionOptions.add(it)
                        featureIndexes += portionOption.feature
                        val inflatedView = additionalOptionItems.layoutInflater().inflate(R.layout.reusable_preferences_options_view, null, false)
                        val choiceView = ReusablePreferencesOptionsViewBinding.bind(inflatedView)
                        // The tag lets the restore step below find this view again with
                        // findViewWithTag(parent).
                        choiceView.root.tag = it
                        additionalOptionItems.addView(choiceView.root)

                        choiceView.partialExpandableHeader.run {
                            partialExpandableHeaderTitle.showIfNotBlank(it.title())
                            partialExpandableHeaderSeparatorView.show()
                            partialExpandableHeaderSubtitle.text = it.subText()
                            partialExpandableHeaderSubtitle.showIfNotBlank(it.subText())
                            partialExpandableHeaderArrowIcon.gone()
                        }

                        choiceView.fragmentOrderPrefOptionRecycler.run {
                            layoutManager = LinearLayoutManager(context)
                            adapter = ChoicesAdapter(it.options)
                            visibility = View.VISIBLE
                        }

                        // Only a matched last entry gets the footer: with features 1 and 3 the key
                        // is "AdditionalFooterText13". If the last entry has no settings object,
                        // no footer is set.
                        if (index == portionOptionList.lastIndex) choiceView.fragmentOrderPrefOptionCenterText.text = NNSettingsString("AdditionalFooterText".plus(featureIndexes))
                    }
                }

                // Re-select the options that were chosen before, in the list that contains each of them
                additionalChoicesSelected.clear()
                // forEach is inline, so each return below exits onViewCreated and skips any
                // remaining previous choices.
                previouslySelectedChoices.forEach { option ->
                    val parent = portionOptions.find { it.options.find { it == option } != null } ?: return
                    val parentContainer = view.findViewById<ConstraintLayout>(R.id.fragment_order_pref_options_layout)
                    val optionsLayout = parentContainer.findViewWithTag<ConstraintLayout>(parent) ?: return
                    optionsLayout.run {
                        val index = portionOptions.indexOf(parent)
                        // Positions in portionOptions match the order in which views were added,
                        // so this index also keys additionalChoicesSelected.
                        if (index == -1) return
                        additionalChoicesSelected[index] = option
                        val optionsRecyclerView = findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
                        // Refreshes only the row of the selected option so the adapter redraws it
                        // as chosen.
                        optionsRecyclerView.adapter?.notifyItemChanged(parent.options.indexOf(option))
                        setClearButton(this, index, additionalChoicesSelected)
                    }
                }
            }
        }
    }

    companion object
}
