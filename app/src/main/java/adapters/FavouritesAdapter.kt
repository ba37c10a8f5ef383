package adapters

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.order.menu.model.Product
import extensions.dpToPx
import helpers.FavouritesAdapterHost
import tb.FavouritesManager
import utils.getMenuProduct

/**
 * The homescreen's favourites row: the user's saved favourites ([Type.FAVOURITES]) or the pub's
 * favourites ([Type.PUB_FAVOURITES]), as the selected pub's menu products, at most [productLimit]
 * of them; each shows its name and price, and a tap hands the product to the host.
 */
class FavouritesAdapter(
    private val onItemClicked: (String) -> Unit,
    private val favouritesActionListener: FavouritesAdapterHost,
    private val productLimit: Int,
    val type: Type = Type.FAVOURITES
) : RecyclerView.Adapter<FavouritesAdapter.Holder>() {

    enum class Type { FAVOURITES, PUB_FAVOURITES }

    class Holder(val root: LinearLayout, val name: TextView, val price: TextView) : RecyclerView.ViewHolder(root)

    private var products: List<Product> = emptyList()

    /** The saved favourites that are on the selected pub's menu. */
    fun updateFavouritesList() = show(FavouritesManager.favourites.mapNotNull { getMenuProduct(it.productId) })

    fun updatePubFavouritesList(products: List<Product>) = show(products)

    private fun show(products: List<Product>) {
        this.products = products.take(productLimit)
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val name = TextView(parent.context)
        val price = TextView(parent.context)
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.MarginLayoutParams(160.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { marginStart = 16.dpToPx() }
            addView(name)
            addView(price)
        }
        return Holder(root, name, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        holder.name.text = product.displayName
        holder.price.text = product.displayPrice
        holder.root.setOnClickListener { favouritesActionListener.onProductSelected(product) {} }
    }
}
