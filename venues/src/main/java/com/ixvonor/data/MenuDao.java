/*
 * Maps Menu2 entities to the ten-column MENU table through greenDAO's AbstractDao hooks and adds a
 * lookup of the menus in one sales area. The key is a text ID that the entity supplies; menu id,
 * order flag and sort order may be NULL, while the two dates, name, description, image and sales
 * area id are required. bindValues writes fields into parameters 1 to 10 in column order,
 * converting Boolean to 0 or 1 and Date to milliseconds, and readEntity reverses both conversions.
 * findMenusBySalesAreaId builds its query once under a lock, then sets the sales area id on a
 * per-thread copy for each call.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "MENU".
*/
public class MenuDao extends AbstractDao<Menu2, String> {

    public static final String TABLENAME = "MENU";

    /**
     * Properties of entity Menu2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MenuId = new Property(1, Long.class, "menuId", false, "MENU_ID");
        /**
         * Stored in an INTEGER column as 1 or 0, since SQLite has no boolean type.
         */
        public final static Property CanOrder = new Property(2, Boolean.class, "canOrder", false, "CAN_ORDER");
        public final static Property SortOrder = new Property(3, Integer.class, "sortOrder", false, "SORT_ORDER");
        /**
         * Both dates are stored as INTEGER milliseconds since the epoch.
         */
        public final static Property Created = new Property(4, Date.class, "created", false, "CREATED");
        public final static Property Updated = new Property(5, Date.class, "updated", false, "UPDATED");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Image = new Property(8, String.class, "image", false, "IMAGE");
        /**
         * Primitive long, so this field has no null case, which matches its NOT NULL column.
         */
        public final static Property SalesAreaId = new Property(9, long.class, "salesAreaId", false, "SALES_AREA_ID");
    }

    private DaoSession daoSession;


    public MenuDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createMenuTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so the database never generates it; an entity inserted
        // with a null id leaves parameter 1 unbound and the row is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"MENU\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"MENU_ID\" INTEGER," + // 1: menuId
                "\"CAN_ORDER\" INTEGER," + // 2: canOrder
                "\"SORT_ORDER\" INTEGER," + // 3: sortOrder
                "\"CREATED\" INTEGER NOT NULL ," + // 4: created
                "\"UPDATED\" INTEGER NOT NULL ," + // 5: updated
                "\"NAME\" TEXT NOT NULL ," + // 6: name
                "\"DESCRIPTION\" TEXT NOT NULL ," + // 7: description
                "\"IMAGE\" TEXT NOT NULL ," + // 8: image
                "\"SALES_AREA_ID\" INTEGER NOT NULL );"); // 9: salesAreaId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Menu2 entity) {
        // Clearing first makes each skipped null field go in as NULL rather than keep the previous
        // entity's value on this reused statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(2, menuId);
        }
 
        Boolean canOrder = entity.getCanOrder();
        if (canOrder != null) {
            // For example, true binds 1 and false binds 0; a null canOrder is skipped and stays
            // NULL.
            stmt.bindLong(3, canOrder ? 1L: 0L);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(4, sortOrder);
        }
        // From here on no null checks are made, so created, updated, name, description and image
        // must be non-null; created and updated go in as getTime milliseconds.
        stmt.bindLong(5, entity.getCreated().getTime());
        stmt.bindLong(6, entity.getUpdated().getTime());
        stmt.bindString(7, entity.getName());
        stmt.bindString(8, entity.getDescription());
        stmt.bindString(9, entity.getImage());
        stmt.bindLong(10, entity.getSalesAreaId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Menu2 entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long menuId = entity.getMenuId();
        if (menuId != null) {
            stmt.bindLong(2, menuId);
        }
 
        Boolean canOrder = entity.getCanOrder();
        if (canOrder != null) {
            stmt.bindLong(3, canOrder ? 1L: 0L);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(4, sortOrder);
        }
        stmt.bindLong(5, entity.getCreated().getTime());
        stmt.bindLong(6, entity.getUpdated().getTime());
        stmt.bindString(7, entity.getName());
        stmt.bindString(8, entity.getDescription());
        stmt.bindString(9, entity.getImage());
        stmt.bindLong(10, entity.getSalesAreaId());
    }

    @Override
    protected final void attachEntity(Menu2 entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String getKey(Menu2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Menu2 entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Menu2 readEntity(Cursor cursor, int offset) {
        // Nullable columns are guarded by isNull. canOrder is read back as getShort != 0, so 1
        // becomes true and 0 becomes false, and the two date columns become new Date objects from
        // their milliseconds.
        Menu2 entity = new Menu2(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // menuId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // canOrder
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sortOrder
            new java.util.Date(cursor.getLong(offset + 4)), // created
            new java.util.Date(cursor.getLong(offset + 5)), // updated
            cursor.getString(offset + 6), // name
            cursor.getString(offset + 7), // description
            cursor.getString(offset + 8), // image
            cursor.getLong(offset + 9) // salesAreaId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Menu2 entity, int offset) {
        // Refills an existing entity in place with the same column order and conversions as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMenuId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCanOrder(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setSortOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCreated(new java.util.Date(cursor.getLong(offset + 4)));
        entity.setUpdated(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setName(cursor.getString(offset + 6));
        entity.setDescription(cursor.getString(offset + 7));
        entity.setImage(cursor.getString(offset + 8));
        entity.setSalesAreaId(cursor.getLong(offset + 9));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Menu2 entity, long rowId) {
        // rowId is ignored because the key is the text id the entity already carries.
        return entity.getId();
    }
    
    /** Menus of the given sales area; the query is built once and reused. */
    public List<Menu2> findMenusBySalesAreaId(long salesAreaId) {
        // Locking on the DAO makes concurrent first calls build menusQuery only once.
        synchronized (this) {
            if (menusQuery == null) {
                QueryBuilder<Menu2> queryBuilder = queryBuilder();
                // The condition's value is set on each call by setParameter(0, salesAreaId) below,
                // so the cached query serves every sales area.
                queryBuilder.where(Properties.SalesAreaId.eq(null));
                menusQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so the parameter set next does not
        // affect another thread's use of the query.
        Query<Menu2> query = menusQuery.forCurrentThread();
        // Index 0 is the SALES_AREA_ID condition, the query's only parameter; an area with no
        // menus yields an empty list.
        query.setParameter(0, salesAreaId);
        return query.list();
    }

    private Query<Menu2> menusQuery;

}
