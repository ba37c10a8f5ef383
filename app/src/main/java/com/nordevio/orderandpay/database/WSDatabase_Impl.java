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
import f1.o_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the six tables this database creates, drops and validates on open, and hands out one
 * lazily built DAO per table group.
 */
public final class WSDatabase_Impl extends WSDatabase {
  public static final int ZERO;

  static {
    ZERO = 0;
  }

  public volatile VenueSearchHistoryDao _venueSearchHistoryDao;

  public volatile MenuSearchHistoryDao _menuSearchHistoryDao;

  public volatile BasketDao _basketDao;

  public volatile OrderHistoryDao _orderHistoryDao;

  public volatile FiltersDao _filtersDao;

  public volatile FavouritesDao _favouritesDao;

  @Override
  public j1.c_2 createOpenHelper(f1.e_2 configuration) {
    final o_2 _openCallback = new o_2(configuration, new o_2.a_2(5) {
      @Override
      public void createAllTables(j1.b_2 _db) {
        // Keyed by term, so repeating a search hits the existing row instead of adding a second
        // one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `venue_search_terms` (`term` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`term`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menu_search_terms` (`term` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`term`))");
        // Keyed by venueId, so there is at most one basket row per venue.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `basket` (`venueId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `basketProducts` TEXT NOT NULL, PRIMARY KEY(`venueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filters` (`key` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // In SQLite an INTEGER PRIMARY KEY aliases the rowid, so a row inserted with a null
        // timestamp gets a number assigned rather than failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `order_history` (`timestamp` INTEGER, `venueId` INTEGER, `basketProducts` TEXT NOT NULL, `paymentType` TEXT NOT NULL, `totalPrice` REAL NOT NULL, `uniqueRef` INTEGER, `emailAddress` TEXT NOT NULL, `tableNumber` TEXT NOT NULL, `discount` REAL, PRIMARY KEY(`timestamp`))");
        // The key is the timestamp, not productId. The same product and variant can be saved more
        // than once, and two rows with the same timestamp collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourites` (`productId` INTEGER NOT NULL, `variantId` TEXT NOT NULL, `freeText` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `calories` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored string must stay equal to the first string passed at the end of this
        // callback. INSERT OR REPLACE with a fixed id keeps exactly one row, however often this
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '77dfa0c032b2fe2a3145d992f1e48b09')");
      }

      @Override
      public void dropAllTables(j1.b_2 _db) {
        // Drops every table and all stored data, then notifies callbacks. createAllTables must
        // list the same six tables.
        _db.execSQL("DROP TABLE IF EXISTS `venue_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `menu_search_terms`");
        _db.execSQL("DROP TABLE IF EXISTS `basket`");
        _db.execSQL("DROP TABLE IF EXISTS `filters`");
        _db.execSQL("DROP TABLE IF EXISTS `order_history`");
        _db.execSQL("DROP TABLE IF EXISTS `favourites`");
        // The callback list may be null. The size is read once, before looping.
        if (WSDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.h.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(j1.b_2 _db) {
        // Runs only on first creation of the file, after createAllTables.
        if (WSDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.h.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(j1.b_2 _db) {
        // Assigned before the tracker is initialised and before callbacks run, so both see the
        // opened handle.
        WSDatabase_Impl.this.a_5 = _db;
        WSDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (WSDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = WSDatabase_Impl.this.h.size(); _i < _size; _i++) {
            WSDatabase_Impl.this.h.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(j1.b_2 _db) {
        // Runs before any migration step.
        h1.c_2.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(j1.b_2 _db) {
      }

      // Checks each table in a fixed order and returns at the first mismatch. Only that one table,
      // its model class and the expected and found layouts are reported, so later tables go
      // unchecked.
      @Override
      public o_2.b_2 onValidateSchema(j1.b_2 _db) {
        final HashMap<String, h1.g_2.a_2> _columnsVenueSearchTerms = new HashMap<String, h1.g_2.a_2>(2);
        // These arguments mirror the CREATE TABLE text. The key column gets 1 and the other
        // columns 0, and the boolean follows NOT NULL. Changing the SQL or these values without
        // the other makes validation fail.
        _columnsVenueSearchTerms.put("term", new h1.g_2.a_2("term", "TEXT", true, 1, null, 1));
        _columnsVenueSearchTerms.put("timestamp", new h1.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysVenueSearchTerms = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesVenueSearchTerms = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoVenueSearchTerms = new h1.g_2("venue_search_terms", _columnsVenueSearchTerms, _foreignKeysVenueSearchTerms, _indicesVenueSearchTerms);
        final h1.g_2 _existingVenueSearchTerms = h1.g_2.read(_db, "venue_search_terms");
        if (! _infoVenueSearchTerms.equals(_existingVenueSearchTerms)) {
          return new o_2.b_2(false, "venue_search_terms(com.nordevio.orderandpay.database.model.VenueSearchTerm).\n"
                  + " Expected:\n" + _infoVenueSearchTerms + "\n"
                  + " Found:\n" + _existingVenueSearchTerms);
        }
        final HashMap<String, h1.g_2.a_2> _columnsMenuSearchTerms = new HashMap<String, h1.g_2.a_2>(2);
        _columnsMenuSearchTerms.put("term", new h1.g_2.a_2("term", "TEXT", true, 1, null, 1));
        _columnsMenuSearchTerms.put("timestamp", new h1.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysMenuSearchTerms = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesMenuSearchTerms = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoMenuSearchTerms = new h1.g_2("menu_search_terms", _columnsMenuSearchTerms, _foreignKeysMenuSearchTerms, _indicesMenuSearchTerms);
        final h1.g_2 _existingMenuSearchTerms = h1.g_2.read(_db, "menu_search_terms");
        if (! _infoMenuSearchTerms.equals(_existingMenuSearchTerms)) {
          return new o_2.b_2(false, "menu_search_terms(com.nordevio.orderandpay.database.model.MenuSearchTerm).\n"
                  + " Expected:\n" + _infoMenuSearchTerms + "\n"
                  + " Found:\n" + _existingMenuSearchTerms);
        }
        final HashMap<String, h1.g_2.a_2> _columnsBasket = new HashMap<String, h1.g_2.a_2>(3);
        _columnsBasket.put("venueId", new h1.g_2.a_2("venueId", "INTEGER", true, 1, null, 1));
        _columnsBasket.put("timestamp", new h1.g_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsBasket.put("basketProducts", new h1.g_2.a_2("basketProducts", "TEXT", true, 0, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysBasket = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesBasket = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoBasket = new h1.g_2("basket", _columnsBasket, _foreignKeysBasket, _indicesBasket);
        final h1.g_2 _existingBasket = h1.g_2.read(_db, "basket");
        if (! _infoBasket.equals(_existingBasket)) {
          return new o_2.b_2(false, "basket(com.nordevio.orderandpay.database.model.DatabaseBasket).\n"
                  + " Expected:\n" + _infoBasket + "\n"
                  + " Found:\n" + _existingBasket);
        }
        final HashMap<String, h1.g_2.a_2> _columnsFilters = new HashMap<String, h1.g_2.a_2>(4);
        _columnsFilters.put("key", new h1.g_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsFilters.put("name", new h1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsFilters.put("type", new h1.g_2.a_2("type", "TEXT", true, 0, null, 1));
        _columnsFilters.put("value", new h1.g_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysFilters = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesFilters = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoFilters = new h1.g_2("filters", _columnsFilters, _foreignKeysFilters, _indicesFilters);
        final h1.g_2 _existingFilters = h1.g_2.read(_db, "filters");
        if (! _infoFilters.equals(_existingFilters)) {
          return new o_2.b_2(false, "filters(com.nordevio.orderandpay.database.model.SavedFilter).\n"
                  + " Expected:\n" + _infoFilters + "\n"
                  + " Found:\n" + _existingFilters);
        }
        final HashMap<String, h1.g_2.a_2> _columnsOrderHistory = new HashMap<String, h1.g_2.a_2>(9);
        // Unlike the other tables, this key column is nullable, matching the bare INTEGER key in
        // the order_history CREATE statement.
        _columnsOrderHistory.put("timestamp", new h1.g_2.a_2("timestamp", "INTEGER", false, 1, null, 1));
        _columnsOrderHistory.put("venueId", new h1.g_2.a_2("venueId", "INTEGER", false, 0, null, 1));
        _columnsOrderHistory.put("basketProducts", new h1.g_2.a_2("basketProducts", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("paymentType", new h1.g_2.a_2("paymentType", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("totalPrice", new h1.g_2.a_2("totalPrice", "REAL", true, 0, null, 1));
        _columnsOrderHistory.put("uniqueRef", new h1.g_2.a_2("uniqueRef", "INTEGER", false, 0, null, 1));
        _columnsOrderHistory.put("emailAddress", new h1.g_2.a_2("emailAddress", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("tableNumber", new h1.g_2.a_2("tableNumber", "TEXT", true, 0, null, 1));
        _columnsOrderHistory.put("discount", new h1.g_2.a_2("discount", "REAL", false, 0, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysOrderHistory = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesOrderHistory = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoOrderHistory = new h1.g_2("order_history", _columnsOrderHistory, _foreignKeysOrderHistory, _indicesOrderHistory);
        final h1.g_2 _existingOrderHistory = h1.g_2.read(_db, "order_history");
        if (! _infoOrderHistory.equals(_existingOrderHistory)) {
          return new o_2.b_2(false, "order_history(com.nordevio.orderandpay.database.model.DatabaseOrder).\n"
                  + " Expected:\n" + _infoOrderHistory + "\n"
                  + " Found:\n" + _existingOrderHistory);
        }
        final HashMap<String, h1.g_2.a_2> _columnsFavourites = new HashMap<String, h1.g_2.a_2>(7);
        _columnsFavourites.put("productId", new h1.g_2.a_2("productId", "INTEGER", true, 0, null, 1));
        _columnsFavourites.put("variantId", new h1.g_2.a_2("variantId", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("freeText", new h1.g_2.a_2("freeText", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("title", new h1.g_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("description", new h1.g_2.a_2("description", "TEXT", true, 0, null, 1));
        _columnsFavourites.put("calories", new h1.g_2.a_2("calories", "TEXT", true, 0, null, 1));
        // The flags match the favourites CREATE statement: timestamp is the key and productId is
        // not.
        _columnsFavourites.put("timestamp", new h1.g_2.a_2("timestamp", "INTEGER", true, 1, null, 1));
        final HashSet<h1.g_2.b_2> _foreignKeysFavourites = new HashSet<h1.g_2.b_2>(0);
        final HashSet<h1.g_2.d> _indicesFavourites = new HashSet<h1.g_2.d>(0);
        final h1.g_2 _infoFavourites = new h1.g_2("favourites", _columnsFavourites, _foreignKeysFavourites, _indicesFavourites);
        final h1.g_2 _existingFavourites = h1.g_2.read(_db, "favourites");
        if (! _infoFavourites.equals(_existingFavourites)) {
          return new o_2.b_2(false, "favourites(com.nordevio.orderandpay.database.model.SavedFavourite).\n"
                  + " Expected:\n" + _infoFavourites + "\n"
                  + " Found:\n" + _existingFavourites);
        }
        // Reached only when all six tables matched.
        return new o_2.b_2(true, null);
      }
    }, "77dfa0c032b2fe2a3145d992f1e48b09", "bfe1b6fcf6b5512d046d4f85c5d2f3a2");
    final j1.c_2.b_2 _sqliteConfig = j1.c_2.b_2.builder(configuration.b)
        .name(configuration.c)
        .callback(_openCallback)
        .build();
    // Opening is delegated to the factory from the configuration, with the callback above
    // attached.
    final j1.c_2 _helper = configuration.a.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists every table observers may watch. A table left out here would never signal a change.
    // Both maps are empty because there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "venue_search_terms","menu_search_terms","basket","filters","order_history","favourites");
  }

  @Override
  public VenueSearchHistoryDao venueSearchHistoryDao() {
    // The volatile read skips the lock once the instance exists. The null check is repeated inside
    // the lock so two racing threads still build only one DAO per database. The other DAO getters
    // follow the same pattern.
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
    // Gives the converters each DAO needs, keyed by the DAO interface rather than its
    // implementation.
    _typeConvertersMap.put(VenueSearchHistoryDao.class, VenueSearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MenuSearchHistoryDao.class, MenuSearchHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BasketDao.class, BasketDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OrderHistoryDao.class, OrderHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FiltersDao.class, FiltersDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FavouritesDao.class, FavouritesDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
