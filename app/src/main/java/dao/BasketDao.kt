package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordevio.orderandpay.database.model.DatabaseBasket

/**
 * The DAO of the `basket` table, rows of
 * [com.nordevio.orderandpay.database.model.DatabaseBasket]: one saved basket per venue.
 */
@Dao
interface BasketDao {

    @Query("SELECT * FROM basket WHERE venueId = :venueId")
    suspend fun getBasket(venueId: Long): DatabaseBasket?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(basket: DatabaseBasket)

    @Query("DELETE FROM basket WHERE venueId = :venueId")
    suspend fun delete(venueId: Long)
}
