package tb

import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.SavedFavourite
import com.nordevio.orderandpay.order.menu.model.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The saved favourites, read from WSDatabase and kept in memory so the screens can ask about them
 * on the main thread.
 */
object FavouritesManager {

    /** Empty until the first read from the database ends. */
    @Volatile
    var favourites: List<SavedFavourite> = emptyList()
        private set

    /**
     * Reads the saved favourites off the main thread; the result also replaces the ones in memory.
     */
    fun getFavouriteProducts(): Deferred<List<SavedFavourite>> =
        CoroutineScope(Dispatchers.IO).async {
            WSDatabase.access.favouritesDao().getFavourites().also { favourites = it }
        }

    /** Saves [product] as the newest favourite, in the favourites table and in memory. */
    fun addFavourite(product: Product) {
        val favourite = SavedFavourite(product)
        favourites = favourites + favourite
        CoroutineScope(Dispatchers.IO).launch { WSDatabase.access.favouritesDao().insert(favourite) }
    }

    /** Deletes [favourite] from the favourites table, and from the ones in memory. */
    fun removeFavourite(favourite: SavedFavourite) {
        favourites = favourites - favourite
        CoroutineScope(Dispatchers.IO).launch { WSDatabase.access.favouritesDao().delete(favourite.timestamp) }
    }

    /**
     * Favourites and products match on their id: the variant id, or the product id when the variant
     * id is blank.
     */
    fun isProductFavourited(product: Product): Boolean = favourites.any { it.id == product.id }
}
