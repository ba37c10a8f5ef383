package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.ItemBasketProductBinding
import helpers.BottomSheetHelper

/**
 * The basket's lines: quantity with its minus and plus, name and the server's price for the line
 * ([prices], in the lines' order); a tap on the name customises the line.
 */
class BasketAdapter(
    private val onCustomise: (BasketProduct) -> Unit,
    private val onQuantityChanged: (BasketProduct, Int) -> Unit,
) : RecyclerView.Adapter<BasketAdapter.Holder>() {

    var items: List<BasketProduct> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    var prices: List<Double> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    class Holder(val binding: ItemBasketProductBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemBasketProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            basketProductName.text = item.product.displayName
            basketProductName.setOnClickListener { onCustomise(item) }
            basketProductQuantity.text = item.quantity.toString()
            basketProductPrice.text = prices.getOrNull(position)?.let { BottomSheetHelper.getFormattedPrice(it) }.orEmpty()
            basketProductMinus.setOnClickListener { onQuantityChanged(item, item.quantity - 1) }
            basketProductPlus.setOnClickListener { onQuantityChanged(item, item.quantity + 1) }
        }
    }
}
