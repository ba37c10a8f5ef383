/*
 * Maps VenueImage entities, each a URL tied to a venue id, to and from the VENUE_IMAGE table for
 * greenDAO. createTable defines the columns, and bindValues writes an entity in that order,
 * leaving the id NULL when unset so SQLite assigns it. readEntity reads rows back from a cursor
 * offset. findByVenueId lazily builds one cached query on VENUE_ID and runs a per-thread copy of
 * it on each call.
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

public class VenueImageDao extends AbstractDao<VenueImage, Long> {

    public static final String TABLENAME = "VENUE_IMAGE";
    private DaoSession session;
    /**
     * Null until the first findByVenueId call builds it under the instance lock; reused
     * afterwards.
     */
    private Query<VenueImage> venueImagesQuery;

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property venueId = new Property(2, long.class, "venueId", false, "VENUE_ID");
    };

    public VenueImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id, as an INTEGER PRIMARY KEY, receives a generated rowid when inserted as NULL; URL
        // and VENUE_ID are required.
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE_IMAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT NOT NULL ," + // 1: url
                "\"VENUE_ID\" INTEGER NOT NULL );"); // 2: venueId
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VenueImage entity) {
        // Clearing first makes a null id bind as NULL rather than a value from an earlier use of
        // the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // url is bound without a null check, matching its NOT NULL column.
        stmt.bindString(2, entity.getUrl());
        stmt.bindLong(3, entity.getVenueId());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VenueImage entity) {
        // Same as the SQLiteStatement overload, for greenDAO's Database wrapper; keep both in
        // step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUrl());
        stmt.bindLong(3, entity.getVenueId());
    }

    @Override
    protected final void attachEntity(VenueImage entity) {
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
    public VenueImage readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked, because the url and venueId columns cannot be NULL.
        VenueImage entity = new VenueImage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // url
            cursor.getLong(offset + 2) // venueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VenueImage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setVenueId(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VenueImage entity, long rowId) {
        // For example, an image inserted with a null id that gets rowid 3 now carries id 3.
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VenueImage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VenueImage entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the images of the given venue. */
    public List<VenueImage> findByVenueId(long venueId) {
        // The lock guards only the one-time build; each call runs its own per-thread instance, so
        // concurrent callers do not overwrite each other's parameter.
        synchronized (this) {
            if (venueImagesQuery == null) {
                QueryBuilder<VenueImage> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is set to the requested venue id below; no
                // order is given, so rows come back in whatever order SQLite returns them.
                queryBuilder.where(Properties.venueId.eq(null));
                venueImagesQuery = queryBuilder.build();
            }
        }
        Query<VenueImage> query = venueImagesQuery.forCurrentThread();
        query.setParameter(0, venueId);
        return query.list();
    }

}
