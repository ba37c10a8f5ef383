package dao

import androidx.room.Dao

/**
 * The DAO of the `menu_search_terms` table, rows of
 * [com.nordevio.orderandpay.database.model.MenuSearchTerm]. Nothing calls it yet, so it has no queries.
 */
@Dao
interface MenuSearchHistoryDao
