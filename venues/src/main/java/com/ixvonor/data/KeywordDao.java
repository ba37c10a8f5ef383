/*
 * Maps Keyword entities (an integer row key and a name) to the KEYWORD table through greenDAO's
 * AbstractDao hooks, and adds a lookup of the keywords attached to one display record. That lookup
 * joins KEYWORD's _id to KEYWORD_ID in the JoinKeywordToDisplayRecord table and filters on its
 * DISPLAY_RECORD_ID. The query is built on first use under a lock and cached in keywordsQuery;
 * each call then takes a copy for the current thread and sets its single parameter to the
 * requested id.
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

/** 
 * DAO for table "KEYWORD".
*/
public class KeywordDao extends AbstractDao<Keyword, Long> {

    public static final String TABLENAME = "KEYWORD";

    /**
     * Properties of entity Keyword.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    private DaoSession daoSession;


    public KeywordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createKeywordTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so an insert with a null id gets the next row id, which
        // updateKeyAfterInsert then stores on the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"KEYWORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Keyword keyword) {
        stmt.clearBindings();
 
        Long id = keyword.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = keyword.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Keyword keyword) {
        stmt.clearBindings();
 
        Long id = keyword.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = keyword.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void attachEntity(Keyword entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(Keyword entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Keyword entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Keyword readEntity(Cursor cursor, int offset) {
        Keyword entity = new Keyword(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Keyword entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Keyword entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** Keywords linked through JoinKeywordToDisplayRecord to the given id; the query is built once and reused. */
    public List<Keyword> findKeywordsByJoinId(Long id) {
        // Locking on the DAO makes concurrent first calls build the cached query only once.
        synchronized (this) {
            if (keywordsQuery == null) {
                QueryBuilder<Keyword> queryBuilder = queryBuilder();
                // The join matches this table's primary key to KEYWORD_ID; the id passed on the
                // first call is replaced on every call by setParameter below.
                queryBuilder.join(JoinKeywordToDisplayRecord.class, JoinKeywordToDisplayRecordDao.Properties.KeywordId)
                    .where(JoinKeywordToDisplayRecordDao.Properties.DisplayRecordId.eq(id));
                // T is the alias greenDAO gives the main table, so results come back in ascending
                // keyword id order.
                queryBuilder.orderRaw("T.'_id' ASC");
                keywordsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own instance, so setting the parameter here does
        // not change the query another thread is running.
        Query<Keyword> query = keywordsQuery.forCurrentThread();
        // Index 0 is the DISPLAY_RECORD_ID condition, the only parameter in the query; a display
        // record with no links gives an empty list.
        query.setParameter(0, id);
        return query.list();
    }

    private Query<Keyword> keywordsQuery;

}
