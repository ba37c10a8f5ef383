package dao

import androidx.room.Dao

/**
 * The DAO of the `filters` table, rows of
 * [com.nordevio.orderandpay.database.model.SavedFilter]. Nothing calls it yet, so it has no queries.
 */
@Dao
interface FiltersDao
