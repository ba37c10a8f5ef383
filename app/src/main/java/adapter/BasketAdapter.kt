package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.BasketCallback
import com.nordevio.orderandpay.basket.adapter.BasketCellType
import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.basket.model.BasketProduct
import com.nordevio.orderandpay.databinding.ItemBasketProductBinding
import helpers.BottomSheetHelper

/**
 * The basket's lines: quantity with its minus and plus, name and the server's price for the line
 * ([prices], in the lines' order, in [currency], else the selected pub's); a tap on the name customises the line.
 */
class BasketAdapter(
    private val onCustomise: (BasketProduct) -> Unit,
    private val onQuantityChanged: (BasketProduct, Int) -> Unit,
    private val currency: String? = null,
) : RecyclerView.Adapter<BasketAdapter.Holder>() {

    var items: List<BasketProduct> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    var prices: List<Double> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    /** An order's lines ([basketItems]), each priced from its portion (else its product) in its pub's [currency], for the order history; [callback] gets the quantity taps. */
    @Suppress("UNUSED_PARAMETER")
    constructor(basketItems: List<BasketCellType>, callback: BasketCallback, basket: Basket, currency: String) :
        this({}, { product, quantity -> callback.updateProductQuantity(product, quantity > product.quantity) {} }, currency) {
        updateAdapterList(basketItems)
    }

    fun updateAdapterList(basketItems: List<BasketCellType>) {
        items = basketItems.filterIsInstance<BasketProduct>()
        prices = items.map { (it.preferences?.portion?.price ?: it.product.priceValue) * it.quantity }
    }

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
            basketProductPrice.text = prices.getOrNull(position)?.let { BottomSheetHelper.getFormattedPrice(it, currency) }.orEmpty()
            basketProductMinus.setOnClickListener { onQuantityChanged(item, item.quantity - 1) }
            basketProductPlus.setOnClickListener { onQuantityChanged(item, item.quantity + 1) }
        }
    }
}
