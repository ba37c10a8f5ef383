/*
 * Maps JoinProductToDisplayRecord entities to rows of a three-column SQLite table keyed by a text
 * id, holding a product uid as text and a display record id as an integer, through greenDAO's
 * AbstractDao hooks. Entities are written with bindValues into parameters 1 to 3 in column order
 * and read back with readEntity from a cursor offset in that same order. The key is never produced
 * by the database: the entity's own id is used as given, and updateKeyAfterInsert only returns it.
 */
package com.ixvonor.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "JOIN_PRODUCT_TO_DISPLAY_RECORD".
*/
public class JoinProductToDisplayRecordDao extends AbstractDao<JoinProductToDisplayRecord, String> {

    public static final String TABLENAME = "JOIN_PRODUCT_TO_DISPLAY_RECORD";

    /**
     * Properties of entity JoinProductToDisplayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key lives in a text column named ID, not _id, so it is not SQLite's row id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ProductUId = new Property(1, String.class, "productUId", false, "PRODUCT_UID");
        public final static Property DisplayRecordId = new Property(2, Long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
    }

    private DaoSession daoSession;


    public JoinProductToDisplayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createJoinProductTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so the database does not fill it in; an entity must
        // carry an id before insert, since a null id is left unbound and the NOT NULL constraint
        // rejects the row.
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_PRODUCT_TO_DISPLAY_RECORD\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PRODUCT_UID\" TEXT," + // 1: productUId
                "\"DISPLAY_RECORD_ID\" INTEGER);"); // 2: displayRecordId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinProductToDisplayRecord joinProductToDisplayRecord) {
        // Clearing first keeps a skipped null field from inheriting the value bound for the
        // previous entity on this reused statement.
        stmt.clearBindings();
 
        String id = joinProductToDisplayRecord.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String productUId = joinProductToDisplayRecord.getProductUId();
        if (productUId != null) {
            stmt.bindString(2, productUId);
        }
 
        Long displayRecordId = joinProductToDisplayRecord.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(3, displayRecordId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinProductToDisplayRecord joinProductToDisplayRecord) {
        stmt.clearBindings();
 
        String id = joinProductToDisplayRecord.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String productUId = joinProductToDisplayRecord.getProductUId();
        if (productUId != null) {
            stmt.bindString(2, productUId);
        }
 
        Long displayRecordId = joinProductToDisplayRecord.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(3, displayRecordId);
        }
    }

    @Override
    protected final void attachEntity(JoinProductToDisplayRecord entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String getKey(JoinProductToDisplayRecord entity) {
        // A null entity gives a null key instead of an exception; hasKey below has no such check.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JoinProductToDisplayRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as text from the first column of this entity's block in the cursor, or
        // null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public JoinProductToDisplayRecord readEntity(Cursor cursor, int offset) {
        JoinProductToDisplayRecord entity = new JoinProductToDisplayRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productUId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // displayRecordId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JoinProductToDisplayRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProductUId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayRecordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(JoinProductToDisplayRecord entity, long rowId) {
        // rowId is ignored because the key is the text id the entity already had, which is
        // returned unchanged.
        return entity.getId();
    }
}
