/*
 * Maps MenuDisplayGroup entities to and from rows of the MENU_DISPLAY_GROUP table for the greenDAO
 * framework, which calls these overrides when it inserts, updates and loads rows. Writing goes
 * entity getters to positional bindings in bindValues; reading goes cursor columns at a base
 * offset to a new or existing entity in readEntity, so the column order in createTable, the
 * Properties ordinals, the bind indexes and the cursor offsets must all agree. Rows are keyed by a
 * string id that the caller supplies. listForMenu builds one cached query on first use and reuses
 * it for every later lookup by menuUid.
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

/**
 * DAO for table "MENU_DISPLAY_GROUP".
*/
public class MenuDisplayGroupDao extends AbstractDao<MenuDisplayGroup, String> {

    public static final String TABLENAME = "MENU_DISPLAY_GROUP";

    /**
     * Properties of entity MenuDisplayGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and its offset in readEntity; the
         * matching bind index is one higher, so menuUid at ordinal 4 is bound at index 5.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property displayGroupId = new Property(1, long.class, "displayGroupId", false, "DISPLAY_GROUP_ID");
        public final static Property sortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property menuUid = new Property(4, String.class, "menuUid", false, "MENU_UID");
    }

    /**
     * Held so attachEntity can hand the same session to each entity it loads or inserts.
     */
    private DaoSession daoSession;

    /**
     * Built lazily under the DAO's lock by listForMenu and then shared, so the where clause and
     * ordering are compiled only once.
     */
    private Query<MenuDisplayGroup> menuQuery;

    public MenuDisplayGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; with false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID, DISPLAY_GROUP_ID and MENU_UID are NOT NULL, so an insert must supply them;
        // SORT_ORDER and NAME may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU_DISPLAY_GROUP\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"DISPLAY_GROUP_ID\" INTEGER NOT NULL ," + // 1: displayGroupId
                "\"SORT_ORDER\" INTEGER," + // 2: sortOrder
                "\"NAME\" TEXT," + // 3: name
                "\"MENU_UID\" TEXT NOT NULL );"); // 4: menuUid
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MenuDisplayGroup entity) {
        // The statement is reused between entities, so stale values from the previous entity would
        // otherwise stay bound in any slot skipped below.
        stmt.clearBindings();
        // SQLite bind indexes start at 1, one past the Properties ordinal; Android's bindString
        // throws on a null string, so id and menuUid must be set.
        stmt.bindString(1, entity.getId());
        stmt.bindLong(2, entity.getDisplayGroupId());
 
        Integer sortOrder = entity.getSortOrder();
        // A null sortOrder is simply not bound, and after clearBindings the slot stays NULL, which
        // the nullable SORT_ORDER column accepts.
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindString(5, entity.getMenuUid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MenuDisplayGroup entity) {
        // Mirrors the DatabaseStatement version for Android's own SQLiteStatement; the two must
        // bind the same indexes.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
        stmt.bindLong(2, entity.getDisplayGroupId());
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindString(5, entity.getMenuUid());
    }

    @Override
    protected final void attachEntity(MenuDisplayGroup entity) {
        super.attachEntity(entity);
        // Gives the entity the session that owns this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID text at the first column of this entity's block.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MenuDisplayGroup readEntity(Cursor cursor, int offset) {
        // Reads columns at offset+0 through offset+4; the offset lets this entity's columns sit
        // after other columns in a joined row. Nullable columns are checked with isNull first, so
        // they become Java null rather than 0.
        MenuDisplayGroup entity = new MenuDisplayGroup( //
            cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // displayGroupId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getString(offset + 4) // menuUid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MenuDisplayGroup entity, int offset) {
        // Same mapping as the constructor form, but it overwrites fields of an existing instance.
        entity.setId(cursor.getString(offset + 0));
        entity.setDisplayGroupId(cursor.getLong(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMenuUid(cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(MenuDisplayGroup entity, long rowId) {
        // The row id is ignored because the primary key is the caller-supplied string, not
        // SQLite's rowid.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(MenuDisplayGroup entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MenuDisplayGroup entity) {
        // Only a non-null id counts as having a key; the entity itself must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
	
	/**
	 * Returns a {@link java.util.List} of all MenuDisplayGroup's for a given menuUid.
	 * 
	 * @param menuUid The menuUid to match
	 * @return A {@link java.util.List} of all MenuDisplayGroup's for a given menuUid.
	 */
	public List<MenuDisplayGroup> listForMenu(String menuUid) {
		// Synchronizing on the DAO stops two threads from both building menuQuery at the same
		// time.
		synchronized (this) {
			if (menuQuery == null) {
				QueryBuilder<MenuDisplayGroup> queryBuilder = queryBuilder();
				// eq(null) only creates the placeholder for MENU_UID; the real value is set per
				// call below.
				queryBuilder.where(Properties.menuUid.eq(null));
				// T is the alias greenDAO gives this entity's table in the generated SELECT.
				queryBuilder.orderRaw("T." + '\'' + MenuDisplayGroupDao.Properties.sortOrder.columnName + '\'' + " ASC");
				menuQuery = queryBuilder.build();
			}
		}
	
		// forCurrentThread returns a copy owned by this thread, so setting its parameter cannot
		// clash with another thread's call.
		Query<MenuDisplayGroup> query = menuQuery.forCurrentThread();
		// Parameter 0 is the single MENU_UID placeholder; for "m1" the list holds every row with
		// MENU_UID 'm1', lowest SORT_ORDER first.
		query.setParameter(0, menuUid);
		return query.list();
	}

}
