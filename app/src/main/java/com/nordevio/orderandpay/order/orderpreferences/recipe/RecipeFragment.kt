/*
 * Shows a product's recipe items in a vertical list so the user can make swaps, and tracks how
 * many swaps are still open. createInstance seeds the items either from earlier choices or from
 * the recipe defaults. RecipeAdapter binds each item with this fragment as its host, and the host
 * callbacks refresh the list, the header count and the proceed button. On moving forward, the
 * items are written into the shared choices as basket product choices.
 */
package com.nordevio.orderandpay.order.orderpreferences.recipe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.databinding.FragmentRecipeBinding
import com.nordevio.orderandpay.databinding.ItemRecipeBinding
import com.nordevio.orderandpay.databinding.PartialExpandableHeaderBinding as OrderPreferenceHeaderInfo
import com.nordevio.orderandpay.order.orderpreferences.base.ChildOrderPreferencesFragment
import com.nordevio.orderandpay.order.orderpreferences.model.BasketProductChoice
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencePage
import com.nordevio.orderandpay.order.orderpreferences.model.OrderPreferencesChoices
import com.nordevio.orderandpay.order.orderpreferences.model.RecipeItem
import extensions.color
import extensions.gone
import extensions.layoutInflater
import extensions.orFalse
import extensions.orZero
import extensions.show
import extensions.showIf
import extensions.then
import helpers.NullableValueDelegate
import helpers.ValueDelegate
import helpers.showIfNotBlank
import preferences.ChildOrderPreferencesHost
import preferences.concatBaseAdapter
import recipeviews.RecipeItemViewHolder
import recipeviews.SwapsHost
import settings.NNSettingsString

class RecipeFragment : ChildOrderPreferencesFragment<FragmentRecipeBinding, OrderPreferencePage.Recipe>(),
    SwapsHost, ChildOrderPreferencesHost {

    private var header by NullableValueDelegate<String?>()

    private var maxSwaps by ValueDelegate<Int>()

    private var recipeSelections by ValueDelegate(mutableListOf<RecipeItem>())

    /**
     * Recomputed from countAvailableSwaps by onViewCreated and by updateHeaderInfo. The proceed
     * button reads whatever value was last stored here.
     */
    override var availableSwaps: Int = 0

    companion object {

        fun createInstance(step: OrderPreferencePage.Recipe): RecipeFragment {

            return RecipeFragment().apply {

                this.step = step

                header = step.recipeAddons.addOnHeader

                maxSwaps = step.recipeAddons.recipeSwapCount.orZero()

                // Earlier choices take precedence over recipe defaults, so revisiting the page
                // restores the user's picks. With no earlier choices, each item starts at its
                // recipeQuantity, or 0 when that is null.
                recipeSelections =
                    if (step.previousChoices.isEmpty())
                        step.recipeAddons.productChoices
                            .map { RecipeItem(it, it.recipeQuantity.orZero()) }
                            .toMutableList()
                    else step.previousChoices.map { RecipeItem(it.productChoice, it.quantity) }.toMutableList()
            }
        }
    }

    override val removableText = NNSettingsString("RecipeNonSwappableText")

    private val adapter: ConcatAdapter by lazy {
        concatBaseAdapter(RecipeAdapter(), 3, this)
    }

    fun updateProceedButtonState() {

        // Equal counts mean no swappable quantity is counted at all, and the button is then
        // disabled. For example, maxSwaps 2 with availableSwaps 2 disables it, while
        // availableSwaps 1 enables it.
        if (availableSwaps == maxSwaps) disableProgressButton() else enableProgressButton()
    }

    /**
     * Subtracts the summed quantities of items whose canSwap is true (null counts as false) from
     * maxSwaps. For example, maxSwaps 3 with swappable quantities 1 and 1 gives 1. Non-swappable
     * items are ignored whatever their quantity.
     */
    override fun countAvailableSwaps() = maxSwaps - recipeSelections
        .filter { it.productChoice.canSwap.orFalse() }
        .map { it.quantity }
        .sum()

    override fun goingForward(orderPreferencesChoices: OrderPreferencesChoices) {

        // Each item's quantity is stored with the product's own priceValue. This replaces any
        // earlier recipeSelections list in the shared choices.
        orderPreferencesChoices.recipeSelections = recipeSelections.map { item ->

            BasketProductChoice(item.productChoice, item.quantity, item.productChoice.priceValue)
        }.toMutableList()
    }

    override fun goingBack(orderPreferencesChoices: OrderPreferencesChoices) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
            recyclerView.adapter = adapter
            // With no item animator, rows refreshed through notifyItemChanged are redrawn at once,
            // without change animations.
            recyclerView.itemAnimator = null
            recyclerView.show()
        }

        // The count is taken before the button state is set, because updateProceedButtonState
        // reads the stored availableSwaps.
        availableSwaps = countAvailableSwaps()

        updateProceedButtonState()
    }

    override fun proceedButtonText() = NNSettingsString("OrderPreferencesUpdateButtonTitle")

    override fun refreshAfterItemsChange() {

        // Rebinds every row of the combined adapter, not only the recipe rows.
        adapter.notifyDataSetChanged()
    }

    override fun updateHeaderInfo(binding: OrderPreferenceHeaderInfo) {

        binding.partialExpandableHeaderTitle.showIfNotBlank(header)

        // The separator shows only when the header has text; a null header hides it.
        binding.partialExpandableHeaderSeparatorView.showIf { header?.isNotEmpty().orFalse() }

        binding.partialExpandableHeaderArrowIcon.gone() // No arrow for this type

        binding.partialExpandableHeaderSubtitle.apply {

            setTextAppearance(R.style.nwsTitle4Font)

            // Refreshed here as well, so each header bind also updates the value that the proceed
            // button reads.
            availableSwaps = countAvailableSwaps()

            text = NNSettingsString(
                "RecipeAvailableSwapsText",
                mapOf(Pair("{COUNT}", availableSwaps.toString()))
            )

            // then yields the caption colour only when no swaps remain; otherwise the elvis falls
            // back to standard blue.
            setTextColor(color(context, (availableSwaps == 0).then { R.color.nwsBodyCaptionTextColor } ?: R.color.nwsStandardBlue))

            show()
        }
    }

    override fun updateSwapsCount() {

        // Rebinds only position 1 of the combined adapter, then re-evaluates the proceed button
        // from the stored availableSwaps.
        adapter.notifyItemChanged(1)

        updateProceedButtonState()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): FragmentRecipeBinding {
        return FragmentRecipeBinding.inflate(layoutInflater, container, false)
    }

    private inner class RecipeAdapter : RecyclerView.Adapter<RecipeItemViewHolder>() {

        override fun getItemCount() = recipeSelections.size

        override fun onBindViewHolder(holder: RecipeItemViewHolder, position: Int) {

            // Each row binds the RecipeItem held in recipeSelections, with this fragment passed as
            // its host.
            holder.bindData(recipeSelections[position], this@RecipeFragment)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeItemViewHolder {

            val itemBinding = ItemRecipeBinding.inflate(parent.layoutInflater(), parent, false)

            return RecipeItemViewHolder(itemBinding)
        }
    }
}
