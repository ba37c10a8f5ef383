/*
 * Maps Course entities to the COURSE table: an id, a sort order, a display name and the id of the
 * sales area the course belongs to. bindValues writes the four fields to indexes 1 to 4,
 * readEntity reads them from offsets 0 to 3, and after an insert the SQLite row id is copied into
 * the entity. A course may be inserted with its own id, or with a null id to let SQLite choose
 * one.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CourseDao extends AbstractDao<Course, Long> {

    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and the bind index is one higher. For example,
         * SalesAreaId is read at offset + 3 and bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SortOrder = new Property(1, int.class, "sortOrder", false, "SORT_ORDER");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property SalesAreaId = new Property(3, long.class, "salesAreaId", false, "SALES_AREA_ID");
    }

    /**
     * Held so attachEntity can pass the session to each Course it attaches.
     */
    private DaoSession daoSession;


    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the create run again without failing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A plain INTEGER PRIMARY KEY without AUTOINCREMENT lets SQLite reuse the id of a deleted
        // highest row when it picks a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SORT_ORDER\" INTEGER NOT NULL ," + // 1: sortOrder
                "\"DISPLAY_NAME\" TEXT NOT NULL ," + // 2: displayName
                "\"SALES_AREA_ID\" INTEGER NOT NULL );"); // 3: salesAreaId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Clearing makes an unbound null id go in as NULL, so SQLite assigns an id rather than
        // reusing the previous course's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Only a non-null id is bound; a null id leaves the choice to SQLite.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortOrder());
        // displayName is bound without a null check, so every course must have a display name; the
        // column is NOT NULL.
        stmt.bindString(3, entity.getDisplayName());
        // The sales area id is a primitive long and is always bound.
        stmt.bindLong(4, entity.getSalesAreaId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; change both
        // together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortOrder());
        stmt.bindString(3, entity.getDisplayName());
        stmt.bindLong(4, entity.getSalesAreaId());
    }

    @Override
    protected final void attachEntity(Course entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked, because the other three columns are NOT NULL.
        Course entity = new Course(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // sortOrder
            cursor.getString(offset + 2), // displayName
            cursor.getLong(offset + 3) // salesAreaId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Refills the caller's existing instance from the same column layout instead of creating a
        // new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortOrder(cursor.getInt(offset + 1));
        entity.setDisplayName(cursor.getString(offset + 2));
        entity.setSalesAreaId(cursor.getLong(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Course entity, long rowId) {
        // The row id becomes the course id. For example, a course inserted with a null id that
        // SQLite stores as row 5 afterwards returns 5 from getId.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Course entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Course entity) {
        // Needs a non-null entity; getKey is the variant that accepts null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on Course rows.
        return true;
    }

}
