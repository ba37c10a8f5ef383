/*
 * Maps Promotion entities to and from rows of the REAR_MENU_ITEM table through greenDAO's
 * AbstractDao hooks. createTable defines ten columns, the two bindValues overloads write an entity
 * into a statement in that column order, and the readEntity methods read it back from a cursor at
 * a given column offset. The nullable _id is left for SQLite to fill on insert, and
 * updateKeyAfterInsert copies it back into the entity. findByRearMenuId lazily builds one cached
 * query that filters on REAR_MENU_ID and orders by INDEX, then runs a per-thread copy of it on
 * each call.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class RearMenuItemDao extends AbstractDao<Promotion, Long> {

    public static final String TABLENAME = "REAR_MENU_ITEM";
    private DaoSession session;
    /**
     * Null until the first findByRearMenuId call builds it under the instance lock, then reused
     * for every later call.
     */
    private Query<Promotion> rearMenuItemsQuery;

    /**
     * Ordinals 0 to 9 are the column order in createTable; bindValues uses ordinal plus one
     * because bindings are 1-based, and readEntity adds the ordinal to the cursor offset, so a new
     * column must go into all of them consistently.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property url = new Property(2, String.class, "url", false, "URL");
        public final static Property title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property isVisible = new Property(5, boolean.class, "isVisible", false, "IS_VISIBLE");
        public final static Property requireLogin = new Property(6, boolean.class, "requireLogin", false, "REQUIRE_LOGIN");
        public final static Property icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property iconSelected = new Property(8, String.class, "iconSelected", false, "ICON_SELECTED");
        public final static Property rearMenuId = new Property(9, long.class, "rearMenuId", false, "REAR_MENU_ID");
    };

    public RearMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is quoted, like every identifier here, because it is an SQL keyword; ICON and
        // ICON_SELECTED are the only nullable data columns.
        db.execSQL("CREATE TABLE " + constraint + "\"REAR_MENU_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INDEX\" INTEGER NOT NULL ," + // 1: index
                "\"URL\" TEXT NOT NULL ," + // 2: url
                "\"TITLE\" TEXT NOT NULL ," + // 3: title
                "\"TYPE\" TEXT NOT NULL ," + // 4: type
                "\"IS_VISIBLE\" INTEGER NOT NULL ," + // 5: isVisible
                "\"REQUIRE_LOGIN\" INTEGER NOT NULL ," + // 6: requireLogin
                "\"ICON\" TEXT," + // 7: icon
                "\"ICON_SELECTED\" TEXT," + // 8: iconSelected
                "\"REAR_MENU_ID\" INTEGER NOT NULL );"); // 9: rearMenuId
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Promotion entity) {
        // Clearing first means any position skipped below, such as a null id or icon, binds as
        // NULL rather than keeping a value from an earlier use of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL, so SQLite assigns a new rowid for the INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        // url, title and type go to NOT NULL columns and are bound without a null check, so the
        // entity must have them set.
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getTitle());
        stmt.bindString(5, entity.getType());
        // Booleans are stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(6, entity.getIsVisible() ? 1L: 0L);
        stmt.bindLong(7, entity.getRequireLogin() ? 1L: 0L);
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }
 
        String iconSelected = entity.getIconSelected();
        if (iconSelected != null) {
            stmt.bindString(9, iconSelected);
        }
        stmt.bindLong(10, entity.getRearMenuId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Promotion entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper; the two
        // must stay identical in order and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        stmt.bindString(3, entity.getUrl());
        stmt.bindString(4, entity.getTitle());
        stmt.bindString(5, entity.getType());
        stmt.bindLong(6, entity.getIsVisible() ? 1L: 0L);
        stmt.bindLong(7, entity.getRequireLogin() ? 1L: 0L);
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }
 
        String iconSelected = entity.getIconSelected();
        if (iconSelected != null) {
            stmt.bindString(9, iconSelected);
        }
        stmt.bindLong(10, entity.getRearMenuId());
    }

    /**
     * Besides the base attachment, gives the entity the session stored by the constructor.
     */
    @Override
    protected final void attachEntity(Promotion entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(session);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Promotion readEntity(Cursor cursor, int offset) {
        // Only id, icon and iconSelected are null-checked, since only those columns may hold NULL;
        // for example, an IS_VISIBLE of 1 yields isVisible true and 0 yields false.
        Promotion entity = new Promotion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // index
            cursor.getString(offset + 2), // url
            cursor.getString(offset + 3), // title
            cursor.getString(offset + 4), // type
            cursor.getShort(offset + 5) != 0, // isVisible
            cursor.getShort(offset + 6) != 0, // requireLogin
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // iconSelected
            cursor.getLong(offset + 9) // rearMenuId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Promotion entity, int offset) {
        // Refreshes an existing instance in place, with the same column positions and null
        // handling as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setTitle(cursor.getString(offset + 3));
        entity.setType(cursor.getString(offset + 4));
        entity.setIsVisible(cursor.getShort(offset + 5) != 0);
        entity.setRequireLogin(cursor.getShort(offset + 6) != 0);
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIconSelected(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRearMenuId(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Promotion entity, long rowId) {
        // rowId is what SQLite assigned on insert, so an entity inserted with a null id that
        // receives row 7 now has id 7.
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Promotion entity) {
        // Null-safe, unlike hasKey, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Promotion entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the items of the given rear menu, ordered by index. */
    public List<Promotion> findByRearMenuId(long rearMenuId) {
        // The lock only guards building the shared query once; each call then runs a per-thread
        // instance, so concurrent callers do not overwrite each other's parameter.
        synchronized (this) {
            if (rearMenuItemsQuery == null) {
                QueryBuilder<Promotion> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0, which is filled with the real menu id
                // before each run.
                queryBuilder.where(Properties.rearMenuId.eq(null));
                // Raw ordering with INDEX quoted because it is an SQL keyword; T is the alias
                // greenDAO's query builder gives this table.
                queryBuilder.orderRaw("T.'INDEX' ASC");
                rearMenuItemsQuery = queryBuilder.build();
            }
        }
        Query<Promotion> query = rearMenuItemsQuery.forCurrentThread();
        query.setParameter(0, rearMenuId);
        return query.list();
    }

}
