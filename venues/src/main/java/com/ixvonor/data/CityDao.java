/*
 * Maps City entities, each holding only a city name, to the one-column CITY table, where the name
 * itself is the primary key. bindValues writes the name into a statement, and readKey and
 * readEntity read it back from a cursor. Because the key comes from the entity rather than from
 * SQLite, nothing is copied back into the entity after an insert.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CityDao extends AbstractDao<City, String> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity City.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property City = new Property(0, String.class, "city", true, "CITY");
    }

    /**
     * Held so attachEntity can pass the session to each City it attaches.
     */
    private DaoSession daoSession;


    public CityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the create run again without failing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" +
                "\"CITY\" TEXT PRIMARY KEY NOT NULL );"); // 0: city
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City entity) {
        // Clearing stops a reused statement from carrying the previous city's name into this row.
        stmt.clearBindings();
 
        String city = entity.getCity();
        if (city != null) {
            // A null name is left unbound and so goes in as NULL, which the NOT NULL primary key
            // rejects.
            stmt.bindString(1, city);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City entity) {
        // Binds exactly as the DatabaseStatement overload does; the two must be kept in step.
        stmt.clearBindings();
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(1, city);
        }
    }

    @Override
    protected final void attachEntity(City entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the city text at the entity's first cursor column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // city
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        entity.setCity(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(City entity, long rowId) {
        // rowId is ignored. The key is the name the entity already holds, so the entity is left
        // unchanged.
        return entity.getCity();
    }

    /** @inheritdoc */
    @Override
    public String getKey(City entity) {
        if (entity != null) {
            return entity.getCity();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(City entity) {
        // Needs a non-null entity, unlike getKey, which returns null when given null.
        return entity.getCity() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on City rows.
        return true;
    }

}
