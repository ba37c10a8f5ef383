/*
 * Defines the concrete Room database behind WSDatabase: it creates, drops, validates and clears
 * six SQLite tables (venue and menu search terms, basket, filters, order history, favourites) and
 * hands out one lazily built DAO per table group. Room calls createOpenHelper, whose
 * RoomOpenHelper delegate runs createAllTables on a fresh file, onValidateSchema to compare the
 * on-disk layout with the expected one, and onOpen to record the database and start invalidation
 * tracking. createInvalidationTracker names the same six tables, so change observers cover them
 * all. The DAO getters share the instance lock, and each passes this database to its
 * implementation.
 */
package com.nordevio.orderandpay.database;

import androidx.room.InvalidationTracker;
import dao.BasketDao;
import dao.BasketDaoImpl;
import dao.FavouritesDao;
import dao.FavouritesDaoImpl;
import dao.FiltersDao;
import dao.FiltersDaoImpl;
import dao.MenuSearchHistoryDao;
import dao.MenuSearchHistoryDaoImpl;
import dao.OrderHistoryDao;
import dao.OrderHistoryDaoImpl;
import dao.VenueSearchHistoryDao;
import dao.VenueSearchHistoryDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final subclass that supplies the schema, open helper, invalidation tracker and DAO instances
 * that the abstract WSDatabase declares.
 */
public final class WSDatabase_Impl extends WSDatabase {
  public static final int ZERO;

  static {
    ZERO = 0;
  }

  /**
   * Each DAO field starts null and is filled once by its getter; volatile lets a thread that skips
   * the lock still see a fully built instance written by another thread.
   */
  public volatile VenueSearchHistoryDao _venueSearchHistoryDao;

  public volatile MenuSearchHistoryDao _menuSearchHistoryDao;

  public volatile BasketDao _basketDao;

  public volatile OrderHistoryDao _orderHistoryDao;

  public volatile FiltersDao _filtersDao;

  public volatile FavouritesDao _favouritesDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with 5 as the schema version, and the first string passed after the
    // delegate is the identity hash that RoomOpenHelper compares with the value stored in
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `venue_search_terms` (`term` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`term`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menu_search_terms` (`term` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`term`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `basket` (`venueId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `basketProducts` TEXT NOT NULL, PRIMARY KEY(`venueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filters` (`key` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // The primary key here is the nullable INTEGER timestamp, so order rows are told apart
        // only by their timestamp; two orders saved with the same timestamp share one key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_history` (`timestamp` INTEGER, `venueId` INTEGER, `basketProducts` TEXT NOT NULL, `paymentType` TEXT NOT NULL, `totalPrice` REAL NOT NULL, `uniqueRef` INTEGER, `emailAddress` TEXT NOT NULL, `tableNumber` TEXT NOT NULL, `discount` REAL, PRIMARY KEY(`timestamp`))");
        // Favourites are keyed by timestamp rather than productId, so the same product and variant
        // can be stored more than once if saved at different times.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`productId` INTEGER NOT NULL, `variantId` TEXT NOT NULL, `freeText` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `calories` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        // The master table row keeps the same identity hash string handed to RoomOpenHelper;
        // INSERT OR REPLACE overwrites any earlier row with that id instead of adding a second
        // one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '77dfa0c032b2fe2a3145d992f1e48b09')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `venue_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `menu_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `basket`");
        _db.execSQL("DROP TABLE IF EXISTS `filters`");
        _db.execSQL("DROP TABLE IF EXISTS `order_history`");
        _db.execSQL("DROP TABLE IF EXISTS `favourites`");
        // mCallbacks may be null when no callbacks were registered, hence the guard before
        // looping; onCreate and onOpen guard it the same way.
        if (WSDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (WSDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised, because the tracker
        // works on this open connection; user callbacks run last, after both are ready.
        WSDatabase_Impl.this.mDatabase = _db;
        WSDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (WSDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVenueSearchTerms = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, not-null flag, position in the primary key (0
        // means not part of it), default value and a source flag; here term is NOT NULL and the
        // first and only key column, matching the CREATE statement.
        _columnsVenueSearchTerms.put("term", new TableInfo.Column("term", "TEXT", true, 1, null, 1));
        _columnsVenueSearchTerms.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVenueSearchTerms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVenueSearchTerms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVenueSearchTerms = new TableInfo("venue_search_terms", _columnsVenueSearchTerms, _foreignKeysVenueSearchTerms, _indicesVenueSearchTerms);
        final TableInfo _existingVenueSearchTerms = TableInfo.read(_db, "venue_search_terms");
        if (! _infoVenueSearchTerms.equals(_existingVenueSearchTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "venue_search_terms(com.nordevio.orderandpay.database.model.VenueSearchTerm).\n"
                  + " Expected:\n" + _infoVenueSearchTerms + "\n"
                  + " Found:\n" + _existingVenueSearchTerms);
        }
        final HashMap<String, TableInfo.Column> _columnsMenuSearchTerms = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuSearchTerms.put("term", new TableInfo.Column("term", "TEXT", true, 1, null, 1));
        _columnsMenuSearchTerms.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuSearchTerms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuSearchTerms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuSearchTerms = new TableInfo("menu_search_terms", _columnsMenuSearchTerms, _foreignKeysMenuSearchTerms, _indicesMenuSearchTerms);
        final TableInfo _existingMenuSearchTerms = TableInfo.read(_db, "menu_search_terms");
        if (! _infoMenuSearchTerms.equals(_existingMenuSearchTerms)) {
          return new RoomOpenHelper.ValidationResult(false, "menu_search_terms(com.nordevio.orderandpay.database.model.MenuSearchTerm).\n"
                  + " Expected:\n" + _infoMenuSearchTerms + "\n"
                  + " Found:\n" + _existingMenuSearchTerms);
        }
        // Basket rows are keyed by venueId, so each venue holds at most one basket, with its
        // products kept as a single TEXT value.
        final HashMap<String, TableInfo.Column> _columnsBasket = new HashMap<String, TableInfo.Column>(3);
        _columnsBasket.put("venueId", new TableInfo.Column("venueId", "INTEGER", true, 1, null, 1));
        _columnsBasket.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsBasket.put("basketProducts", new TableInfo.Column("basketProducts", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBasket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBasket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBasket = new TableInfo("basket", _columnsBasket, _foreignKeysBasket, _indicesBasket);
        final TableInfo _existingBasket = TableInfo.read(_db, "basket");
        if (! _infoBasket.equals(_existingBasket)) {
          return new RoomOpenHelper.ValidationResult(false, "basket(com.nordevio.orderandpay.database.model.DatabaseBasket).\n"
                  + " Expected:\n" + _infoBasket + "\n"
                  + " Found:\n" + _existingBasket);
        }
        final HashMap<String, TableInfo.Column> _columnsFilters = new HashMap<String, TableInfo.Column>(4);
        _columnsFilters.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsFilters.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsFilters.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsFilters.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilters = new TableInfo("filters", _columnsFilters, _foreignKeysFilters, _indicesFilters);
        final TableInfo _existingFilters = TableInfo.read(_db, "filters");
        if (! _infoFilters.equals(_existingFilters)) {
          return new RoomOpenHelper.ValidationResult(false, "filters(com.nordevio.orderandpay.database.model.SavedFilter).\n"
                  + " Expected:\n" + _infoFilters + "\n"
                  + " Found:\n" + _existingFilters);
        }
        final HashMap<String, TableInfo.Column> _columnsOrderHistory = new HashMap<String, TableInfo.Column>(9);
        // The not-null flag is false for timestamp, venueId, uniqueRef and discount because their
        // CREATE columns lack NOT NULL; changing either the CREATE statement or these flags alone
        // makes validation fail.
        _columnsOrderHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 1, null, 1));
        _columnsOrderHistory.put("venueId", new TableInfo.Column("venueId", "INTEGER", false, 0, null, 1));
        _columnsOrderHistory.put("basketProducts", new TableInfo.Column("basketProducts", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("paymentType", new TableInfo.Column("paymentType", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("totalPrice", new TableInfo.Column("totalPrice", "REAL", true, 0, null, 1));
        _columnsOrderHistory.put("uniqueRef", new TableInfo.Column("uniqueRef", "INTEGER", false, 0, null, 1));
        _columnsOrderHistory.put("emailAddress", new TableInfo.Column("emailAddress", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("tableNumber", new TableInfo.Column("tableNumber", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("discount", new TableInfo.Column("discount", "REAL", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderHistory = new TableInfo("order_history", _columnsOrderHistory, _foreignKeysOrderHistory, _indicesOrderHistory);
        final TableInfo _existingOrderHistory = TableInfo.read(_db, "order_history");
        if (! _infoOrderHistory.equals(_existingOrderHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "order_history(com.nordevio.orderandpay.database.model.DatabaseOrder).\n"
                  + " Expected:\n" + _infoOrderHistory + "\n"
                  + " Found:\n" + _existingOrderHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsFavourites = new HashMap<String, TableInfo.Column>(7);
        _columnsFavourites.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, 1));
        _columnsFavourites.put("variantId", new TableInfo.Column("variantId", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("freeText", new TableInfo.Column("freeText", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("calories", new TableInfo.Column("calories", "TEXT", true, 0, null, 1));
        // timestamp has key position 1 while productId has 0, matching PRIMARY KEY(`timestamp`) in
        // the CREATE statement.
        _columnsFavourites.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavourites = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavourites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavourites = new TableInfo("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final TableInfo _existingFavourites = TableInfo.read(_db, "favourites");
        if (! _infoFavourites.equals(_existingFavourites)) {
          return new RoomOpenHelper.ValidationResult(false, "favourites(com.nordevio.orderandpay.database.model.SavedFavourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        // Reached only when all six tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "77dfa0c032b2fe2a3145d992f1e48b09", "bfe1b6fcf6b5512d046d4f85c5d2f3a2");
    // The SQLite configuration carries the database name from Room's configuration and uses the
    // RoomOpenHelper as its callback, so schema creation, validation and opening all go through
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the caller's configuration, so the concrete SQLite helper is
    // whichever one was set on the Room builder.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "venue_search_terms","menu_search_terms","basket","filters","order_history","favourites");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `venue_search_terms`");
      _db.execSQL("DELETE FROM `menu_search_terms`");
      _db.execSQL("DELETE FROM `basket`");
      _db.execSQL("DELETE FROM `filters`");
      _db.execSQL("DELETE FROM `order_history`");
      _db.execSQL("DELETE FROM `favourites`");
      super.setTransactionSuccessful();
    } finally {
      // Cleanup sits in finally so it happens even if a DELETE throws: the transaction is ended, a
      // full WAL checkpoint writes changes back to the main file, and VACUUM reclaims the freed
      // space.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; when this method was called within an outer
      // transaction, endTransaction leaves that one open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VenueSearchHistoryDao venueSearchHistoryDao() {
    if (_venueSearchHistoryDao != null) {
      return _venueSearchHistoryDao;
    } else {
      synchronized(this) {
        if(_venueSearchHistoryDao == null) {
          _venueSearchHistoryDao = new VenueSearchHistoryDaoImpl(this);
        }
        return _venueSearchHistoryDao;
      }
    }
  }

  @Override
  public MenuSearchHistoryDao menuSearchHistoryDao() {
    if (_menuSearchHistoryDao != null) {
      return _menuSearchHistoryDao;
    } else {
      synchronized(this) {
        if(_menuSearchHistoryDao == null) {
          _menuSearchHistoryDao = new MenuSearchHistoryDaoImpl(this);
        }
        return _menuSearchHistoryDao;
      }
    }
  }

  @Override
  public BasketDao basketDao() {
    if (_basketDao != null) {
      return _basketDao;
    } else {
      synchronized(this) {
        if(_basketDao == null) {
          _basketDao = new BasketDaoImpl(this);
        }
        return _basketDao;
      }
    }
  }

  @Override
  public OrderHistoryDao orderHistoryDao() {
    if (_orderHistoryDao != null) {
      return _orderHistoryDao;
    } else {
      synchronized(this) {
        if(_orderHistoryDao == null) {
          _orderHistoryDao = new OrderHistoryDaoImpl(this);
        }
        return _orderHistoryDao;
      }
    }
  }

  @Override
  public FiltersDao filtersDao() {
    if (_filtersDao != null) {
      return _filtersDao;
    } else {
      synchronized(this) {
        if(_filtersDao == null) {
          _filtersDao = new FiltersDaoImpl(this);
        }
        return _filtersDao;
      }
    }
  }

  @Override
  public FavouritesDao favouritesDao() {
    if (_favouritesDao != null) {
      return _favouritesDao;
    } else {
      synchronized(this) {
        if(_favouritesDao == null) {
          _favouritesDao = new FavouritesDaoImpl(this);
        }
        return _favouritesDao;
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VenueSearchHistoryDao.class, VenueSearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MenuSearchHistoryDao.class, MenuSearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BasketDao.class, BasketDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OrderHistoryDao.class, OrderHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FiltersDao.class, FiltersDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FavouritesDao.class, FavouritesDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
