/*
 * Maps Country entities to the COUNTRY table, keyed by a country code string and also holding a
 * display name and a sort order. bindValues writes the fields to statement indexes 1 to 3, and
 * readEntity reads them from cursor offsets 0 to 2, counted from the given offset. The code is the
 * key and is supplied by the entity, so an insert does not change the entity.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CountryDao extends AbstractDao<Country, String> {

    public static final String TABLENAME = "COUNTRY";

    /**
     * Properties of entity Country.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 are the cursor offsets and the bind indexes are one higher. For example,
         * SortOrder is read at offset + 2 and bound at index 3.
         */
        public final static Property CountryCode = new Property(0, String.class, "countryCode", true, "COUNTRY_CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SortOrder = new Property(2, int.class, "sortOrder", false, "SORT_ORDER");
    }

    /**
     * Held so attachEntity can pass the session to each Country it attaches.
     */
    private DaoSession daoSession;


    public CountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the create run again without failing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY\" (" +
                "\"COUNTRY_CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: countryCode
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"SORT_ORDER\" INTEGER NOT NULL );"); // 2: sortOrder
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Country entity) {
        // Clearing makes an unbound null code go in as NULL instead of the previous row's code.
        stmt.clearBindings();
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(1, countryCode);
        }
        // name is bound without the null check the key gets, so the entity must carry a name; the
        // NAME column is NOT NULL.
        stmt.bindString(2, entity.getName());
        // sortOrder is an int, widened to long for binding.
        stmt.bindLong(3, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Country entity) {
        // Same bindings as the DatabaseStatement overload, for a raw SQLiteStatement; change both
        // together.
        stmt.clearBindings();
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(1, countryCode);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getSortOrder());
    }

    @Override
    protected final void attachEntity(Country entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Country readEntity(Cursor cursor, int offset) {
        // Only the key is null-checked here, because name and sortOrder come from NOT NULL
        // columns.
        Country entity = new Country(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // countryCode
            cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2) // sortOrder
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Country entity, int offset) {
        entity.setCountryCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getInt(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Country entity, long rowId) {
        // Returns the existing country code and ignores rowId, since SQLite does not generate this
        // key.
        return entity.getCountryCode();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Country entity) {
        if (entity != null) {
            return entity.getCountryCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Country entity) {
        // Needs a non-null entity; getKey is the variant that accepts null.
        return entity.getCountryCode() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on Country rows.
        return true;
    }

}
