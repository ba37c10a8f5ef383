package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordevio.orderandpay.database.model.MenuSearchTerm

/**
 * The DAO of the `menu_search_terms` table, rows of
 * [com.nordevio.orderandpay.database.model.MenuSearchTerm]: the menu search's history, one row per term.
 */
@Dao
interface MenuSearchHistoryDao {

    @Query("SELECT * FROM menu_search_terms ORDER BY timestamp DESC")
    suspend fun getAll(): List<MenuSearchTerm>

    /** A term searched again replaces its row, with the new time. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(term: MenuSearchTerm)
}
