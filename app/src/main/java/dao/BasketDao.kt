package dao

import androidx.room.Dao

/**
 * The DAO of the `basket` table, rows of
 * [com.nordevio.orderandpay.database.model.DatabaseBasket]. Nothing calls it yet, so it has no queries.
 */
@Dao
interface BasketDao
