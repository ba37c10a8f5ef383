/*
 * A Room database with one table, `messages`, keyed by pushId. createOpenHelper builds the SQLite
 * helper whose callback creates the tables and, on open, stores the database and starts the
 * invalidation tracker that watches `messages`. messageDao builds one MessageDaoImpl on first use
 * and shares it across threads. clearAllTables empties `messages` inside a transaction and must
 * run off the main thread.
 */
package com.cyrolor.framework.nnnotifications.notifications.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import fa.MessageDao;
import fa.MessageDaoImpl;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The push database's one table, `messages`, as Room generates it; a schema change drops it
 * (fallbackToDestructiveMigration).
 */
public final class PushDatabase_Impl extends PushDatabase {
  /**
   * Volatile so a DAO set inside the lock in messageDao is seen by threads that read it without
   * the lock.
   */
  public volatile MessageDao _messageDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the two hash strings passed after the delegate are checked against the one
    // stored in room_master_table on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // pushId is the primary key, so each push id has at most one row; payload is the only
        // column that may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`pushId` TEXT NOT NULL, `expiry` INTEGER NOT NULL, `read` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `payload` TEXT, `customData` TEXT NOT NULL, PRIMARY KEY(`pushId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row holding the identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a3c1f0e2b4d5968778695a4b3c2d1e0f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only `messages`; createAllTables then builds it again.
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker starts, since the tracker works on it.
        PushDatabase_Impl.this.mDatabase = _db;
        PushDatabase_Impl.this.internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Always reports the schema as valid, so an existing `messages` table is used as it is.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a3c1f0e2b4d5968778695a4b3c2d1e0f", "0f1e2d3c4b5a69788796a5b4d3c2e1f0");
    // The configuration's name becomes the database file name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table has shadow tables or views; `messages` is the only
    // table tracked.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "messages");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the database allows that.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // endTransaction runs in finally, so if the delete fails the transaction is not marked
      // successful and is rolled back.
      _db.execSQL("DELETE FROM `messages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MessageDao messageDao() {
    // Double-checked locking: the unlocked read serves later calls, and the check inside the lock
    // stops two threads from each building a DAO.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDaoImpl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters MessageDao needs, taken from MessageDaoImpl.
    _typeConvertersMap.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
