/*
 * Lists every saved favourite, saves one, replacing any row it clashes with on a unique key, and
 * deletes by timestamp, so the timestamp picks which favourite goes.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordevio.orderandpay.database.model.SavedFavourite

/**
 * The saved favourites in the `favourites` table.
 */
@Dao
interface FavouritesDao {

    @Query("SELECT * FROM favourites")
    suspend fun getFavourites(): List<SavedFavourite>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favourite: SavedFavourite)

    @Query("DELETE FROM favourites WHERE timestamp = :timestamp")
    suspend fun delete(timestamp: Long)
}
