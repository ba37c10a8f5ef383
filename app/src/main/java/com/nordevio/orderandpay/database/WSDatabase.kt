/*
 * Provides one shared Room database for the process, built lazily on the first read of `access`
 * from the application context and stored in "ws.db". Callers reach each table's DAO through the
 * abstract accessors, which Room implements.
 */
package com.nordevio.orderandpay.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.AppContext
import pb.Migrations
import dao.BasketDao
import dao.FavouritesDao
import dao.FiltersDao
import dao.MenuSearchHistoryDao
import dao.OrderHistoryDao
import dao.VenueSearchHistoryDao

abstract class WSDatabase : RoomDatabase() {

    abstract fun orderHistoryDao(): OrderHistoryDao
    abstract fun filtersDao(): FiltersDao
    abstract fun basketDao(): BasketDao
    abstract fun venueSearchHistoryDao(): VenueSearchHistoryDao
    abstract fun menuSearchHistoryDao(): MenuSearchHistoryDao
    abstract fun favouritesDao(): FavouritesDao

    companion object {

        /**
         * The default `lazy` mode is synchronized, so concurrent first reads still build the
         * database only once. The factory object serves as the initializer because it is a `() ->
         * WSDatabase` function.
         */
        private val database by lazy(WSDatabaseFactory)

        val access: WSDatabase
            get() = database
    }

    private object WSDatabaseFactory: () -> WSDatabase {

        override fun invoke(): WSDatabase {
            // The registered migrations step from version 1 through 5 one version at a time, so an
            // older file upgrades along that chain.
            return Room.databaseBuilder(
                AppContext.context,
                WSDatabase::class.java,
                "ws.db"
            ).addMigrations(
                Migrations.MIGRATION_1_2,
                Migrations.MIGRATION_2_3,
                Migrations.MIGRATION_3_4,
                Migrations.MIGRATION_4_5
            ).build()
        }
    }
}
