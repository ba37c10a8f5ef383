/*
 * Shows saved favourites as rows and routes each tap to the listener by the screen's state.
 * Removal edits the given mutable list in place, so its owner sees the row gone, then notifies the
 * RecyclerView and the listener in that order.
 */
package tb

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.database.model.SavedFavourite
import com.nordevio.orderandpay.databinding.ItemFavouriteBinding

/**
 * The favourites screen's rows: each favourite's menu name and price. A tap orders it, or, while
 * editing, removes it; an unavailable one tells why.
 */
class FavouritesAdapter(
    private val favourites: MutableList<SavedFavourite>,
    private val listener: FavouriteItemListener
) : RecyclerView.Adapter<FavouritesAdapter.FavouriteViewHolder>() {

    inner class FavouriteViewHolder(val binding: ItemFavouriteBinding) : RecyclerView.ViewHolder(binding.root) {
        fun getFavouriteProduct(): SavedFavourite = favourites[bindingAdapterPosition]
    }

    override fun getItemCount() = favourites.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FavouriteViewHolder(ItemFavouriteBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FavouriteViewHolder, position: Int) {
        val favourite = favourites[position]
        holder.binding.favouriteName.text = favourite.menuProduct?.displayName ?: favourite.title
        holder.binding.favouritePrice.text = favourite.menuProduct?.displayPrice.orEmpty()
        holder.binding.root.setOnClickListener {
            val product = favourite.menuProduct
            when {
                // Editing wins: while editing, a tap removes the row even when the favourite is
                // unavailable.
                listener.isEditing() -> removeFavouriteItem(holder, favourite)
                // A favourite with no menu product can't be ordered, so it is reported like an
                // unavailable one.
                !favourite.isAvailable || product == null -> listener.onFavouriteItemUnavailable(favourite)
                else -> listener.onFavouriteItemSelected(product) {}
            }
        }
    }

    fun removeFavouriteItem(holder: FavouriteViewHolder, favourite: SavedFavourite) {
        // The holder's current position, not the one bound, so rows shifted by earlier removals
        // remove the right item.
        val position = holder.bindingAdapterPosition
        favourites.removeAt(position)
        notifyItemRemoved(position)
        listener.onFavouriteItemRemoved(favourite)
    }
}
