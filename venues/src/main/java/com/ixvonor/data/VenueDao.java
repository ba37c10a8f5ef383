/*
 * Maps Venue objects to and from the VENUE table for greenDAO, one column per stored field in the
 * order of Properties. bindValues binds each property at its ordinal plus one, and readEntity
 * reads it at the cursor offset plus its ordinal. The column list, the bind indices, the cursor
 * offsets and the Venue constructor's argument order must therefore change together. Sales areas,
 * wait times and images stay outside the table.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** Persists Venue rows in the VENUE table. */
public class VenueDao extends AbstractDao<Venue, Long> {

    public static final String TABLENAME = "VENUE";

    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable; _id at 0 is the primary key, as
         * the fourth argument true marks.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property AddressLine1 = new Property(2, String.class, "addressLine1", false, "ADDRESS_LINE1");
        public final static Property TownName = new Property(3, String.class, "townName", false, "TOWN_NAME");
        public final static Property CountyName = new Property(4, String.class, "countyName", false, "COUNTY_NAME");
        public final static Property Postcode = new Property(5, String.class, "postcode", false, "POSTCODE");
        public final static Property CountryCode = new Property(6, String.class, "countryCode", false, "COUNTRY_CODE");
        /**
         * Latitude and longitude are primitive doubles, so they cannot be null, and their columns
         * are NOT NULL.
         */
        public final static Property Latitude = new Property(7, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, double.class, "longitude", false, "LONGITUDE");
        public final static Property ImageUrl = new Property(9, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property Description = new Property(10, String.class, "description", false, "DESCRIPTION");
        public final static Property OpeningTimes = new Property(11, String.class, "openingTimes", false, "OPENING_TIMES");
        /**
         * The two flags are booleans kept in INTEGER columns as 1 or 0.
         */
        public final static Property ComingSoon = new Property(12, boolean.class, "comingSoon", false, "COMING_SOON");
        public final static Property OrderingEnabled = new Property(13, boolean.class, "orderingEnabled", false, "ORDERING_ENABLED");
        /**
         * The sort keys and rearMenuId are boxed, so a null stays null through bindValues and
         * readEntity.
         */
        public final static Property PrimarySortKey = new Property(14, Integer.class, "primarySortKey", false, "PRIMARY_SORT_KEY");
        public final static Property SecondarySortKey = new Property(15, Integer.class, "secondarySortKey", false, "SECONDARY_SORT_KEY");
        public final static Property RearMenuId = new Property(16, Long.class, "rearMenuId", false, "REAR_MENU_ID");
    }

    /**
     * Kept so attachEntity can hand it to each venue, giving the venue access to the image,
     * favourite and menu DAOs.
     */
    private DaoSession daoSession;

    public VenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it leaves an
        // existing VENUE table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the four primitive fields are NOT NULL; every other column accepts null, matching
        // the nullable getters.
        db.execSQL("CREATE TABLE " + constraint + "\"VENUE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"ADDRESS_LINE1\" TEXT ," + // 2: addressLine1
                "\"TOWN_NAME\" TEXT ," + // 3: townName
                "\"COUNTY_NAME\" TEXT ," + // 4: countyName
                "\"POSTCODE\" TEXT ," + // 5: postcode
                "\"COUNTRY_CODE\" TEXT ," + // 6: countryCode
                "\"LATITUDE\" REAL NOT NULL ," + // 7: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 8: longitude
                "\"IMAGE_URL\" TEXT ," + // 9: imageUrl
                "\"DESCRIPTION\" TEXT ," + // 10: description
                "\"OPENING_TIMES\" TEXT ," + // 11: openingTimes
                "\"COMING_SOON\" INTEGER NOT NULL ," + // 12: comingSoon
                "\"ORDERING_ENABLED\" INTEGER NOT NULL ," + // 13: orderingEnabled
                "\"PRIMARY_SORT_KEY\" INTEGER ," + // 14: primarySortKey
                "\"SECONDARY_SORT_KEY\" INTEGER ," + // 15: secondarySortKey
                "\"REAR_MENU_ID\" INTEGER );"); // 16: rearMenuId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Venue entity) {
        // Old bindings must be cleared first, because each null field below is skipped instead of
        // bound and would otherwise keep the previous venue's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns a new row id to the INTEGER
        // PRIMARY KEY on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String addressLine1 = entity.getAddressLine1();
        if (addressLine1 != null) {
            stmt.bindString(3, addressLine1);
        }
        String townName = entity.getTownName();
        if (townName != null) {
            stmt.bindString(4, townName);
        }
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(5, countyName);
        }
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(6, postcode);
        }
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(7, countryCode);
        }
        // Primitive fields are bound with no null check; latitude, at ordinal 7, goes to parameter
        // 8.
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindDouble(9, entity.getLongitude());
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(10, imageUrl);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
        String openingTimes = entity.getOpeningTimes();
        if (openingTimes != null) {
            stmt.bindString(12, openingTimes);
        }
        // True binds 1 and false binds 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(13, entity.isComingSoon() ? 1L : 0L);
        stmt.bindLong(14, entity.isOrderingEnabled() ? 1L : 0L);
        Integer primarySortKey = entity.getPrimarySortKey();
        if (primarySortKey != null) {
            stmt.bindLong(15, primarySortKey);
        }
        Integer secondarySortKey = entity.getSecondarySortKey();
        if (secondarySortKey != null) {
            stmt.bindLong(16, secondarySortKey);
        }
        // A venue with no rear menu leaves parameter 17 null, and after a reload getRearMenu
        // returns null.
        Long rearMenuId = entity.getRearMenuId();
        if (rearMenuId != null) {
            stmt.bindLong(17, rearMenuId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Venue entity) {
        // Makes the same bindings as the DatabaseStatement form, for the plain Android
        // SQLiteStatement; a change to one must be copied into the other.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String addressLine1 = entity.getAddressLine1();
        if (addressLine1 != null) {
            stmt.bindString(3, addressLine1);
        }
        String townName = entity.getTownName();
        if (townName != null) {
            stmt.bindString(4, townName);
        }
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(5, countyName);
        }
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(6, postcode);
        }
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(7, countryCode);
        }
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindDouble(9, entity.getLongitude());
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(10, imageUrl);
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }
        String openingTimes = entity.getOpeningTimes();
        if (openingTimes != null) {
            stmt.bindString(12, openingTimes);
        }
        stmt.bindLong(13, entity.isComingSoon() ? 1L : 0L);
        stmt.bindLong(14, entity.isOrderingEnabled() ? 1L : 0L);
        Integer primarySortKey = entity.getPrimarySortKey();
        if (primarySortKey != null) {
            stmt.bindLong(15, primarySortKey);
        }
        Integer secondarySortKey = entity.getSecondarySortKey();
        if (secondarySortKey != null) {
            stmt.bindLong(16, secondarySortKey);
        }
        Long rearMenuId = entity.getRearMenuId();
        if (rearMenuId != null) {
            stmt.bindLong(17, rearMenuId);
        }
    }

    @Override
    protected final void attachEntity(Venue entity) {
        super.attachEntity(entity);
        // Each attached venue gets the session, which getImages, isFavourite, getRearMenu and
        // getMenus read.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the index of the venue's first column in the row, so the key is read at offset
        // plus 0 even when other columns come before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Venue readEntity(Cursor cursor, int offset) {
        // Builds a venue in the constructor's argument order. The two REAL columns and the two
        // flag columns are read without a null check because createTable makes them NOT NULL, and
        // a flag is true for any nonzero value.
        return new Venue(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getDouble(offset + 7),
            cursor.getDouble(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.getShort(offset + 12) != 0,
            cursor.getShort(offset + 13) != 0,
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16)
        );
    }

    @Override
    public void readEntity(Cursor cursor, Venue entity, int offset) {
        // Overwrites every stored field of an existing venue from the row, using the same offsets
        // as the building form; its cached images, sales areas and wait time are left as they
        // were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddressLine1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTownName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountyName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPostcode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCountryCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLatitude(cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.getDouble(offset + 8));
        entity.setImageUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOpeningTimes(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setComingSoon(cursor.getShort(offset + 12) != 0);
        entity.setOrderingEnabled(cursor.getShort(offset + 13) != 0);
        entity.setPrimarySortKey(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setSecondarySortKey(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        // A null REAR_MENU_ID clears any rear menu id the venue held before.
        entity.setRearMenuId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(Venue entity, long rowId) {
        // greenDAO calls this after an insert; the row id SQLite assigned becomes the venue's id,
        // which from then on also keys its sales areas and wait time.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Venue entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Venue entity) {
        // Expects a non-null entity; a venue counts as keyed once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
