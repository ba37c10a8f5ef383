/*
 * Maps SpecialPromotion entities to and from the SPECIAL_PROMOTION table for greenDAO. createTable
 * defines an _id key plus five required text columns, the bindValues overloads write an entity in
 * that column order, and the readEntity methods read one back from a cursor at a given column
 * offset. The nullable _id is left for SQLite to assign on insert, and updateKeyAfterInsert copies
 * it back into the entity.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SpecialPromotionDao extends AbstractDao<SpecialPromotion, Long> {

    public static final String TABLENAME = "SPECIAL_PROMOTION";
    /**
     * Session from the constructor, given to each entity in attachEntity.
     */
    private DaoSession session;

    /**
     * Ordinals 0 to 5 match the createTable column order; bindValues uses ordinal plus one, and
     * readEntity adds the ordinal to the cursor offset.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property textColor = new Property(1, String.class, "textColor", false, "TEXT_COLOR");
        public final static Property backgroundColor = new Property(2, String.class, "backgroundColor", false, "BACKGROUND_COLOR");
        public final static Property title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property url = new Property(4, String.class, "url", false, "URL");
        public final static Property imageURL = new Property(5, String.class, "imageURL", false, "IMAGE_URL");
    };

    public SpecialPromotionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All five data columns are NOT NULL; only _id may be NULL, in which case SQLite assigns a
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"SPECIAL_PROMOTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXT_COLOR\" TEXT NOT NULL ," + // 1: textColor
                "\"BACKGROUND_COLOR\" TEXT NOT NULL ," + // 2: backgroundColor
                "\"TITLE\" TEXT NOT NULL ," + // 3: title
                "\"URL\" TEXT NOT NULL ," + // 4: url
                "\"IMAGE_URL\" TEXT NOT NULL );"); // 5: imageURL
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SpecialPromotion entity) {
        // Clearing first makes a null id bind as NULL instead of a value left from an earlier use
        // of the statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The five strings are bound without null checks, matching their NOT NULL columns, so each
        // must be set before an insert or update.
        stmt.bindString(2, entity.getTextColor());
        stmt.bindString(3, entity.getBackgroundColor());
        stmt.bindString(4, entity.getTitle());
        stmt.bindString(5, entity.getUrl());
        stmt.bindString(6, entity.getImageURL());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SpecialPromotion entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper; keep
        // both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTextColor());
        stmt.bindString(3, entity.getBackgroundColor());
        stmt.bindString(4, entity.getTitle());
        stmt.bindString(5, entity.getUrl());
        stmt.bindString(6, entity.getImageURL());
    }

    @Override
    protected final void attachEntity(SpecialPromotion entity) {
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
    public SpecialPromotion readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked, since the other columns cannot hold NULL.
        SpecialPromotion entity = new SpecialPromotion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // textColor
            cursor.getString(offset + 2), // backgroundColor
            cursor.getString(offset + 3), // title
            cursor.getString(offset + 4), // url
            cursor.getString(offset + 5) // imageURL
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpecialPromotion entity, int offset) {
        // Refreshes an existing instance in place, with the same column positions as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTextColor(cursor.getString(offset + 1));
        entity.setBackgroundColor(cursor.getString(offset + 2));
        entity.setTitle(cursor.getString(offset + 3));
        entity.setUrl(cursor.getString(offset + 4));
        entity.setImageURL(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SpecialPromotion entity, long rowId) {
        // Stores the rowid SQLite assigned as the entity's id, so a row inserted as number 12
        // leaves the entity with id 12.
        entity.setId(Long.valueOf(rowId));
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SpecialPromotion entity) {
        // Null-safe; hasKey instead requires a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SpecialPromotion entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
