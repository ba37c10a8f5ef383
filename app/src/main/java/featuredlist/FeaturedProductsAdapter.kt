/*
 * Shows featured products in a horizontal row of 160 dp cards built in code.
 * updateFeaturedProductList replaces the whole list. Each bind sizes the image from the product's
 * height, loads the image with Picasso and sets the price. A tap turns the featured product into a
 * menu product for productActions.
 */
package featuredlist

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.homescreen.model.FeaturedProduct
import com.squareup.picasso.Picasso
import content.ProductActions
import extensions.dpToPx

/**
 * The featured products row: each product's image (its `height` in dp) over its menu price; a tap
 * hands the menu product to [productActions].
 */
class FeaturedProductsAdapter(
    private val onItemClicked: (String) -> Unit,
    private val productActions: ProductActions
) : RecyclerView.Adapter<FeaturedProductsAdapter.Holder>() {

    class Holder(val root: LinearLayout, val image: ImageView, val price: TextView) : RecyclerView.ViewHolder(root)

    /**
     * Starts empty, so the row shows nothing until updateFeaturedProductList is called; the list
     * is replaced, never changed in place.
     */
    private var products: List<FeaturedProduct> = emptyList()

    fun updateFeaturedProductList(products: List<FeaturedProduct>) {
        this.products = products
        /**
         * Any part of the list may have changed, so every card is rebound.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val price = TextView(parent.context)
        val root = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.MarginLayoutParams(160.dpToPx(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { marginStart = 16.dpToPx() }
            addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120.dpToPx()))
            addView(price)
        }
        return Holder(root, image, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val featured = products[position]
        // A height that isn't a whole number falls back to 120 dp. "90" gives 90 dp and "abc"
        // gives 120 dp, the same as the height set when the card is created.
        holder.image.layoutParams.height = (featured.height.toIntOrNull() ?: 120).dpToPx()
        Picasso.with(holder.image.context).load(featured.image).into(holder.image)
        holder.price.text = featured.price.orEmpty()
        holder.root.setOnClickListener {
            // A featured product that gives no menu product (toProduct returns null) ignores the
            // tap; the completion passed is empty.
            featured.toProduct()?.let { productActions.onProductSelected(it) {} }
        }
    }
}
