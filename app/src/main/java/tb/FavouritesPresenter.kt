package tb

import com.nordevio.orderandpay.database.model.SavedFavourite
import com.nordevio.orderandpay.order.menu.model.Product
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import utils.getMenuProduct

/** The favourites screen. */
interface FavouritesView : ActivityView {
    fun displayEmpty()
    fun displayFavourites(list: List<SavedFavourite>)
    /** The last favourite shown has been removed. */
    fun nowEmpty()
}

/** What a favourite's row asks of the screen. */
interface FavouriteItemListener {
    fun isEditing(): Boolean
    fun onFavouriteItemRemoved(favourite: SavedFavourite)
    fun onFavouriteItemSelected(product: Product, success: () -> Unit)
    fun onFavouriteItemUnavailable(savedFavourite: SavedFavourite)
}

/**
 * The saved favourites ([FavouritesManager]) that are on the selected pub's menu, newest first, each
 * with its menu product; removing one deletes it from the favourites table. A tapped one goes the
 * way of any product tapped ([BasePresenter.onProductSelected]).
 */
class FavouritesPresenter : BasePresenter<FavouritesView>() {

    private var editing = false
    private var shown: List<SavedFavourite> = emptyList()

    fun editing() = editing

    fun editing(editing: Boolean) {
        this.editing = editing
    }

    fun hasFavourites() = shown.isNotEmpty()

    fun loadLocalFavourites() {
        MainScope().launch {
            shown = FavouritesManager.getFavouriteProducts().await()
                .mapNotNull { favourite -> getMenuProduct(favourite.productId)?.let { favourite.apply { menuProduct = it } } }
                .sortedByDescending { it.timestamp }
            if (shown.isEmpty()) view?.displayEmpty() else view?.displayFavourites(shown)
        }
    }

    fun removeFavourite(favourite: SavedFavourite) {
        shown = shown - favourite
        FavouritesManager.removeFavourite(favourite)
        if (shown.isEmpty()) view?.nowEmpty()
    }
}
