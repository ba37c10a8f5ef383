package xc

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Product
import extensions.asListRow
import extensions.showIf
import mvp.BasePresenter

/**
 * A plain list of menu products: each row its name and, with [showPrices], its display price; a tap
 * hands the product to the presenter's [BasePresenter.onProductSelected].
 */
class ProductListAdapter(
    private val products: List<Product>,
    private val showPrices: Boolean,
    private val presenter: BasePresenter<*>
) : RecyclerView.Adapter<ProductListAdapter.Holder>() {

    class Holder(val root: LinearLayout, val name: TextView, val price: TextView) : RecyclerView.ViewHolder(root)

    /** Rebinds the rows of the product with [productId], or every row when it is null. */
    fun updateItemsInRecyclerview(productId: Long?) {
        if (productId == null) notifyDataSetChanged()
        else products.forEachIndexed { i, product -> if (product.productId == productId) notifyItemChanged(i) }
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val name = TextView(parent.context).apply { textSize = 16f }
        val price = TextView(parent.context)
        val root = LinearLayout(parent.context).asListRow().apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(price)
        }
        return Holder(root, name, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        holder.name.text = product.displayName
        holder.price.text = product.displayPrice
        holder.price.showIf { showPrices && !product.hidePrice }
        holder.root.setOnClickListener { presenter.onProductSelected(product) {} }
    }
}
