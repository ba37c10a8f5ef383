package dao

import androidx.room.Dao

/**
 * The DAO of the `order_history` table, rows of
 * [com.nordevio.orderandpay.database.model.DatabaseOrder]. Nothing calls it yet, so it has no queries.
 */
@Dao
interface OrderHistoryDao
