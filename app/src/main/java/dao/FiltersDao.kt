package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordevio.orderandpay.database.model.SavedFilter

/**
 * The DAO of the `filters` table, rows of
 * [com.nordevio.orderandpay.database.model.SavedFilter]: the menu filters the user has set, one per key.
 */
@Dao
interface FiltersDao {

    @Query("SELECT * FROM filters")
    suspend fun getAll(): List<SavedFilter>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(filter: SavedFilter)

    @Query("DELETE FROM filters WHERE `key` = :key")
    suspend fun delete(key: String)
}
