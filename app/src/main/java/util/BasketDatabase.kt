package util

import com.nordevio.orderandpay.basket.model.Basket
import com.nordevio.orderandpay.database.WSDatabase
import com.nordevio.orderandpay.database.model.DatabaseBasket
import json.Mapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The basket saved for each venue (the `basket` table), so a basket outlives the app's process.
 * The database is used off the main thread, one statement at a time in the order asked; a read's
 * answer comes back on the main thread.
 */
object BasketDatabase {

    @OptIn(ExperimentalCoroutinesApi::class)
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /** The basket saved for [venueId], or null, handed to [onLoaded] on the main thread. */
    fun getBasket(venueId: Long, onLoaded: (DatabaseBasket?) -> Unit) {
        scope.launch {
            val saved = WSDatabase.access.basketDao().getBasket(venueId)
            withContext(Dispatchers.Main) { onLoaded(saved) }
        }
    }

    /** Saves [basket] as the venue's basket, stamped with the time now. */
    fun updateBasket(venueId: Long, basket: Basket) {
        val json = Mapper.get().writeValueAsString(basket)
        scope.launch {
            WSDatabase.access.basketDao().insert(DatabaseBasket(venueId, System.currentTimeMillis(), json))
        }
    }

    fun deleteCurrentBasket(venueId: Long) {
        scope.launch { WSDatabase.access.basketDao().delete(venueId) }
    }
}
