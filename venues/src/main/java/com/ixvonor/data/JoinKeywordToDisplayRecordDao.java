/*
 * Maps JoinKeywordToDisplayRecord entities to rows of a three-column SQLite table (an integer row
 * key, a keyword id and a display record id) by implementing greenDAO's AbstractDao hooks. The
 * static create method builds the table. Both bindValues overloads write an entity into statement
 * parameters 1 to 3 in column order, and both readEntity methods read the same columns back from a
 * cursor, starting at a given offset. After an insert, updateKeyAfterInsert stores the generated
 * row id on the entity, and attachEntity gives each managed entity the session this DAO was built
 * with. KeywordDao's join query reads this table through its keyword and display record columns.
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
 * DAO for table "JOIN_KEYWORD_TO_DISPLAY_RECORD".
*/
public class JoinKeywordToDisplayRecordDao extends AbstractDao<JoinKeywordToDisplayRecord, Long> {

    public static final String TABLENAME = "JOIN_KEYWORD_TO_DISPLAY_RECORD";

    /**
     * Properties of entity JoinKeywordToDisplayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in the CREATE statement and the cursor
         * offsets read in readEntity; only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property KeywordId = new Property(1, Long.class, "keywordId", false, "KEYWORD_ID");
        public final static Property DisplayRecordId = new Property(2, Long.class, "displayRecordId", false, "DISPLAY_RECORD_ID");
    }

    private DaoSession daoSession;


    public JoinKeywordToDisplayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createJoinKeywordTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so running it on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"JOIN_KEYWORD_TO_DISPLAY_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEYWORD_ID\" INTEGER," + // 1: keywordId
                "\"DISPLAY_RECORD_ID\" INTEGER);"); // 2: displayRecordId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, JoinKeywordToDisplayRecord joinKeywordToDisplayRecord) {
        // The statement is reused across entities, so clearing first makes a null field, whose
        // bind is skipped, go in as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = joinKeywordToDisplayRecord.getId();
        // A null id leaves parameter 1 NULL, and because _id is INTEGER PRIMARY KEY, SQLite then
        // assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keywordId = joinKeywordToDisplayRecord.getKeywordId();
        if (keywordId != null) {
            stmt.bindLong(2, keywordId);
        }
 
        Long displayRecordId = joinKeywordToDisplayRecord.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(3, displayRecordId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, JoinKeywordToDisplayRecord joinKeywordToDisplayRecord) {
        stmt.clearBindings();
 
        Long id = joinKeywordToDisplayRecord.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long keywordId = joinKeywordToDisplayRecord.getKeywordId();
        if (keywordId != null) {
            stmt.bindLong(2, keywordId);
        }
 
        Long displayRecordId = joinKeywordToDisplayRecord.getDisplayRecordId();
        if (displayRecordId != null) {
            stmt.bindLong(3, displayRecordId);
        }
    }

    @Override
    protected final void attachEntity(JoinKeywordToDisplayRecord entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(JoinKeywordToDisplayRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(JoinKeywordToDisplayRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets joined queries
        // place them after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JoinKeywordToDisplayRecord readEntity(Cursor cursor, int offset) {
        // isNull is checked per column so SQL NULL becomes a null Long instead of the 0 that
        // getLong returns.
        JoinKeywordToDisplayRecord entity = new JoinKeywordToDisplayRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // keywordId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // displayRecordId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JoinKeywordToDisplayRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeywordId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDisplayRecordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(JoinKeywordToDisplayRecord entity, long rowId) {
        // Inserting into row 7, for example, sets the entity's id to 7 and returns 7 as its key.
        entity.setId(rowId);
        return rowId;
    }
}
