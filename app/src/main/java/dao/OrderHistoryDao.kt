package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordevio.orderandpay.database.model.DatabaseOrder

/**
 * The DAO of the `order_history` table, rows of
 * [com.nordevio.orderandpay.database.model.DatabaseOrder], one per order by the time it was placed.
 */
@Dao
interface OrderHistoryDao {

    @Query("SELECT * FROM order_history WHERE emailAddress = :email COLLATE NOCASE ORDER BY timestamp DESC")
    suspend fun getOrders(email: String): List<DatabaseOrder>

    @Query("SELECT * FROM order_history WHERE timestamp = :timestamp")
    suspend fun getOrder(timestamp: Long): DatabaseOrder?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(orders: List<DatabaseOrder>)
}
