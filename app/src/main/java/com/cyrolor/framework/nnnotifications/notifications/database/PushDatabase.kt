/*
 * Provides one process-wide Room database for push messages, built lazily on first access to
 * instance with the application context, and gives access to messages through messageDao.
 */
package com.cyrolor.framework.nnnotifications.notifications.database

import androidx.room.Room
import androidx.room.RoomDatabase
import fa.MessageDao
import app.AppContext

abstract class PushDatabase: RoomDatabase() {

    abstract fun messageDao(): MessageDao

    companion object {
        val instance: PushDatabase by lazy {
            Room.databaseBuilder(AppContext.context, PushDatabase::class.java, "nnpush.db")
                .fallbackToDestructiveMigration()
                .build()
        }
    }

}
