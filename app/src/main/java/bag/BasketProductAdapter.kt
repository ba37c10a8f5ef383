/*
 * Binds one row for a single basket item: its name, a comma-joined options line, a price and a
 * quantity picker. A set portion supplies the price in place of the product's own, and the picker
 * is wired only when a callback was given.
 */
package bag

import android.view.LayoutInflater
import android.view.ViewGroup
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.ItemAddToBagProductBinding
import extensions.showIf
import mb.ProductViewHolder

/**
 * The add-to-bag sheet's line: the product, its options, its price and its quantity, which the
 * picker changes through [callback] (the basket's rules and limits).
 */
class BasketProductAdapter(
    private val basketProduct: BasketProduct,
    private val callback: AddToBagCallback?
) : androidx.recyclerview.widget.RecyclerView.Adapter<BasketProductAdapter.Holder>() {

    class Holder(val binding: ItemAddToBagProductBinding) : ProductViewHolder(binding.root) {
        override fun updatePricesVisibility(visible: Boolean) {
            binding.addToBagProductPrice.showIf { visible }
        }
    }

    /**
     * There is always exactly one row, the item passed at construction.
     */
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemAddToBagProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val binding = holder.binding
        val preferences = basketProduct.preferences
        binding.addToBagProductName.text = basketProduct.product.displayName
        // The portion name comes first, then each choice's display name, then the item's messages;
        // for example, portion Large with choice Chips reads "Large, Chips" before any messages.
        val options = listOfNotNull(preferences?.portion?.name) +
            preferences?.choices?.values?.map { it.productChoice.displayName }.orEmpty() +
            basketProduct.createMessages()
        binding.addToBagProductOptions.text = options.joinToString(", ")
        binding.addToBagProductOptions.showIf { options.isNotEmpty() }
        binding.addToBagProductPrice.text = preferences?.portion?.displayPrice ?: basketProduct.product.displayPrice
        holder.updatePricesVisibility(true)
        callback?.let { callback ->
            binding.addToBagProductQuantity.setBasketProductCallback(holder, basketProduct, callback) {
                // A quantity change rebinds this row so the options, price and picker show the new
                // state.
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }
}
