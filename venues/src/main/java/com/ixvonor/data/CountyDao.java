/*
 * Maps County entities, each just a county name, to the one-column COUNTY table, where the name is
 * the primary key. bindValues writes the name into a statement, and readKey and readEntity read it
 * back from a cursor. The key comes from the entity, so nothing is copied back after an insert.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CountyDao extends AbstractDao<County, String> {

    public static final String TABLENAME = "COUNTY";

    /**
     * Properties of entity County.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property County = new Property(0, String.class, "county", true, "COUNTY");
    }

    /**
     * Held so attachEntity can pass the session to each County it attaches.
     */
    private DaoSession daoSession;


    public CountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets the create run again without failing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTY\" (" +
                "\"COUNTY\" TEXT PRIMARY KEY NOT NULL );"); // 0: county
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, County entity) {
        // Clearing keeps a reused statement from binding the previous county's name to this row.
        stmt.clearBindings();
 
        String county = entity.getCounty();
        if (county != null) {
            // A null name stays unbound and goes in as NULL, which the NOT NULL primary key
            // rejects.
            stmt.bindString(1, county);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, County entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; keep the two in step.
        stmt.clearBindings();
 
        String county = entity.getCounty();
        if (county != null) {
            stmt.bindString(1, county);
        }
    }

    @Override
    protected final void attachEntity(County entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the county text at the entity's first cursor column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public County readEntity(Cursor cursor, int offset) {
        County entity = new County(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // county
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, County entity, int offset) {
        entity.setCounty(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(County entity, long rowId) {
        // rowId is ignored; the key is the name the entity already holds, so the entity stays
        // unchanged.
        return entity.getCounty();
    }

    /** @inheritdoc */
    @Override
    public String getKey(County entity) {
        if (entity != null) {
            return entity.getCounty();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(County entity) {
        // Needs a non-null entity, whereas getKey returns null when given null.
        return entity.getCounty() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on County rows.
        return true;
    }

}
