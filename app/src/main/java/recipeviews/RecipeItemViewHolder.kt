package recipeviews

import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemRecipeBinding
import com.nordevio.orderandpay.order.orderpreferences.model.RecipeItem
import extensions.orFalse
import helpers.showIfNotBlank

/** The recipe page: the swaps left out of the allowance, and refreshing after a change. */
interface SwapsHost {
    val availableSwaps: Int
    val removableText: String
    fun countAvailableSwaps(): Int
    fun refreshAfterItemsChange()
    fun updateSwapsCount()
}

/** A recipe item: its name and quantity, with buttons to add or take away one. */
class RecipeItemViewHolder(private val binding: ItemRecipeBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bindData(item: RecipeItem, host: SwapsHost) {
        binding.recipeItemTitle.text = item.productChoice.displayName
        // Items that can't be swapped are only removable, which the subtitle says.
        binding.recipeItemSubtitle.showIfNotBlank(host.removableText.takeUnless { item.productChoice.canSwap.orFalse() })
        binding.recipeItemQuantity.text = item.quantity.toString()
        binding.recipeItemDecrease.isEnabled = item.canReduce()
        binding.recipeItemIncrease.isEnabled = item.canAdd(host)
        binding.recipeItemDecrease.setOnClickListener {
            if (!item.canReduce()) return@setOnClickListener
            item.quantity--
            changed(item, host)
        }
        binding.recipeItemIncrease.setOnClickListener {
            if (!item.canAdd(host)) return@setOnClickListener
            item.quantity++
            changed(item, host)
        }
    }

    private fun changed(item: RecipeItem, host: SwapsHost) {
        if (item.productChoice.canSwap.orFalse()) {
            // A swap changes what every other swappable row may do, and the count in the header.
            host.updateSwapsCount()
            host.refreshAfterItemsChange()
        } else {
            bindData(item, host)
        }
    }
}
