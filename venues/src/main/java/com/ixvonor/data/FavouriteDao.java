/*
 * Maps Favourite objects to rows of the FAVOURITE table for greenDAO. Properties gives each
 * field's column index and name, and createTable makes the table. The two bindValues variants
 * write an entity into statement slots 1 to 3, and the two readEntity variants turn a cursor row
 * back into a Favourite. The venue id is SQLite's row id, so updateKeyAfterInsert copies the id
 * the insert produced back onto the entity. Dates are kept as epoch milliseconds in an INTEGER
 * column.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/** Persists Favourite rows in the FAVOURITE table. */
public class FavouriteDao extends AbstractDao<Favourite, Long> {

    public static final String TABLENAME = "FAVOURITE";

    public static class Properties {
        /**
         * Index 0 and the true flag make venueId the primary key, stored in SQLite's _id column.
         * The indexes here must match the column order in createTable and the cursor offsets read
         * below.
         */
        public final static Property VenueId = new Property(0, Long.class, "venueId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /** When the venue was bookmarked (its dateAdded). */
        public final static Property bookmarkedDate = new Property(2, Date.class, "dateAdded", false, "DATE_ADDED");
    }

    private DaoSession daoSession;

    public FavouriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "FAVOURITE" ..., so
        // it does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVOURITE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: venueId
                "\"NAME\" TEXT ," + // 1: name
                "\"DATE_ADDED\" INTEGER );"); // 2: dateAdded
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favourite entity) {
        // A null field is skipped rather than bound, so the bindings must be cleared first.
        // Otherwise a reused statement would keep the previous entity's value instead of storing
        // NULL.
        stmt.clearBindings();
        Long venueId = entity.getVenueId();
        if (venueId != null) {
            stmt.bindLong(1, venueId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            // Stores the time in milliseconds, so new Date(1000) is written as 1000 and read back
            // as new Date(1000).
            stmt.bindLong(3, dateAdded.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Favourite entity) {
        // Binds the same slots as the DatabaseStatement variant above, for greenDAO's plain
        // SQLiteStatement path; the two must stay in step.
        stmt.clearBindings();
        Long venueId = entity.getVenueId();
        if (venueId != null) {
            stmt.bindLong(1, venueId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Date dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(3, dateAdded.getTime());
        }
    }

    @Override
    protected final void attachEntity(Favourite entity) {
        super.attachEntity(entity);
        // Hands the DAO's session to every entity greenDAO attaches.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and column 0 is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Favourite readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field; a stored 1000 in column 2 becomes new Date(1000).
        return new Favourite(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2))
        );
    }

    @Override
    public void readEntity(Cursor cursor, Favourite entity, int offset) {
        entity.setVenueId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateAdded(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Favourite entity, long rowId) {
        // When venueId was bound, SQLite reuses it as the row id; when it was null, SQLite chose
        // the id, and this copies it onto the entity.
        entity.setVenueId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Favourite entity) {
        return entity != null ? entity.getVenueId() : null;
    }

    @Override
    public boolean hasKey(Favourite entity) {
        // Checks only for null, with no lookup in the table.
        return entity.getVenueId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
