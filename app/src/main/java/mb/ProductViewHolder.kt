package mb

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The row of a basket line. */
abstract class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /** Shows or hides the line's prices while its quantity changes. */
    abstract fun updatePricesVisibility(visible: Boolean)
}
