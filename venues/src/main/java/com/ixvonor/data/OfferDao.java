/*
 * Maps Offer objects to rows of the OFFER table for greenDAO and adds findByVenueId, which lists
 * one venue's offers by sortOrder. Writing goes through the two bindValues variants, which fill
 * statement slots 1 to 7 in column order. Reading goes through readEntity, whose in-place form
 * builds a fresh Offer and copies its fields across. The server's id is SQLite's row id. venueId
 * and sortOrder are NOT NULL columns backed by primitives, so they are always bound.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** Persists Offer rows in the OFFER table. */
public class OfferDao extends AbstractDao<Offer, Long> {

    public static final String TABLENAME = "OFFER";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class together with NOT NULL in createTable: the field is a primitive, so there is
         * never a null to store.
         */
        public final static Property VenueId = new Property(1, long.class, "venueId", false, "VENUE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Details = new Property(3, String.class, "details", false, "DETAILS");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ClaimCode = new Property(5, String.class, "claimCode", false, "CLAIM_CODE");
        public final static Property SortOrder = new Property(6, int.class, "sortOrder", false, "SORT_ORDER");
    }

    private DaoSession daoSession;

    public OfferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "OFFER" ...,
        // which leaves an existing table alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VENUE_ID\" INTEGER NOT NULL ," + // 1: venueId
                "\"TITLE\" TEXT ," + // 2: title
                "\"DETAILS\" TEXT ," + // 3: details
                "\"IMAGE_URL\" TEXT ," + // 4: imageUrl
                "\"CLAIM_CODE\" TEXT ," + // 5: claimCode
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 6: sortOrder
    }

    /** The venue's offers in their order. */
    public List<Offer> findByVenueId(long venueId) {
        // Ascending sortOrder, so offers with orders 2, 0 and 1 come back as 0, 1, 2. Among equal
        // sort orders, the order is whatever SQLite returns.
        return queryBuilder().where(Properties.VenueId.eq(venueId)).orderAsc(Properties.SortOrder).list();
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Offer entity) {
        // Clearing first matters because null ids and texts are skipped; without it a reused
        // statement would keep the previous offer's values.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Always bound, matching the NOT NULL column.
        stmt.bindLong(2, entity.getVenueId());
        bindText(stmt, 3, entity.getTitle());
        bindText(stmt, 4, entity.getDetails());
        bindText(stmt, 5, entity.getImageUrl());
        bindText(stmt, 6, entity.getClaimCode());
        stmt.bindLong(7, entity.getSortOrder());
    }

    /**
     * Binds only non-null text, so a null value leaves its slot NULL after clearBindings.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Offer entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getVenueId());
        // The title, details, image URL and claim code go to slots 3 to 6 in that order; the claim
        // code at array index 3 binds to slot 6. This order must match the other variant and the
        // table's columns.
        String[] texts = { entity.getTitle(), entity.getDetails(), entity.getImageUrl(), entity.getClaimCode() };
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(3 + i, texts[i]);
            }
        }
        stmt.bindLong(7, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(Offer entity) {
        super.attachEntity(entity);
        // Hands the DAO's session to every offer greenDAO attaches.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and its first column is the
        // key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Offer readEntity(Cursor cursor, int offset) {
        // venueId and sortOrder are read without null checks because their columns are NOT NULL.
        // Nullable text columns become null fields.
        return new Offer(
            cursor.isNull(offset) ? null : cursor.getLong(offset),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getInt(offset + 6));
    }

    @Override
    public void readEntity(Cursor cursor, Offer entity, int offset) {
        // Builds a whole new Offer from the row, then copies every field, so the passed object
        // keeps its identity but takes the row's values. The fields are set directly because Offer
        // has a setter only for id, and this relies on OfferDao sharing Offer's package.
        Offer read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.venueId = read.venueId;
        entity.title = read.title;
        entity.details = read.details;
        entity.imageUrl = read.imageUrl;
        entity.claimCode = read.claimCode;
        entity.sortOrder = read.sortOrder;
    }

    @Override
    protected final Long updateKeyAfterInsert(Offer entity, long rowId) {
        // Copies SQLite's row id back: it equals the bound id when one was given, or the id SQLite
        // chose when the id was null.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Offer entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Offer entity) {
        // Checks only for null, with no lookup in the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
