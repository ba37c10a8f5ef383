package dao

import androidx.room.Dao
import androidx.room.Query
import com.nordevio.orderandpay.database.model.SavedFavourite

/**
 * The saved favourites in the `favourites` table.
 */
@Dao
interface FavouritesDao {

    @Query("SELECT * FROM favourites")
    suspend fun getFavourites(): List<SavedFavourite>

    @Query("DELETE FROM favourites WHERE timestamp = ?")
    suspend fun delete(timestamp: Long)
}
