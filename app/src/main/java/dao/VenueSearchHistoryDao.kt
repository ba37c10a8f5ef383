package dao

import androidx.room.Dao

/**
 * The DAO of the `venue_search_terms` table, rows of
 * [com.nordevio.orderandpay.database.model.VenueSearchTerm]. Nothing calls it yet, so it has no queries.
 */
@Dao
interface VenueSearchHistoryDao
