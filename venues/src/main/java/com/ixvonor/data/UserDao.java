/*
 * Maps User entities to and from the USER table for greenDAO, using four required text columns and
 * no key column. bindValues writes the fields in column order, and readEntity reads them back from
 * a cursor offset. Every key hook returns null or false, so no User carries a key through this
 * DAO.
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
 * Void as the key type matches the table having no primary key column.
 */
public class UserDao extends AbstractDao<User, Void> {

    public static final String TABLENAME = "USER";
    private DaoSession session;

    public static class Properties {
        public final static Property emailAddress = new Property(0, String.class, "emailAddress", false, "EMAIL_ADDRESS");
        public final static Property facebookUserId = new Property(1, String.class, "facebookUserId", false, "FACEBOOK_USER_ID");
        public final static Property firstName = new Property(2, String.class, "firstName", false, "FIRST_NAME");
        public final static Property lastName = new Property(3, String.class, "lastName", false, "LAST_NAME");
    };

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared as the key, so the table keeps only SQLite's implicit rowid, which
        // this DAO never reads.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"EMAIL_ADDRESS\" TEXT NOT NULL ," + // 0: emailAddress
                "\"FACEBOOK_USER_ID\" TEXT NOT NULL ," + // 1: facebookUserId
                "\"FIRST_NAME\" TEXT NOT NULL ," + // 2: firstName
                "\"LAST_NAME\" TEXT NOT NULL );"); // 3: lastName
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // With no key to skip, all four positions are bound; each goes to a NOT NULL column and
        // must be non-null.
        stmt.clearBindings();
        stmt.bindString(1, entity.getEmailAddress());
        stmt.bindString(2, entity.getFacebookUserId());
        stmt.bindString(3, entity.getFirstName());
        stmt.bindString(4, entity.getLastName());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper.
        stmt.clearBindings();
        stmt.bindString(1, entity.getEmailAddress());
        stmt.bindString(2, entity.getFacebookUserId());
        stmt.bindString(3, entity.getFirstName());
        stmt.bindString(4, entity.getLastName());
    }

    @Override
    protected final void attachEntity(User entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(session);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read at the offset, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Columns start at offset plus 0, since no key column precedes the data.
        User entity = new User(
            cursor.getString(offset + 0), // emailAddress
            cursor.getString(offset + 1), // facebookUserId
            cursor.getString(offset + 2), // firstName
            cursor.getString(offset + 3) // lastName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing instance in place, with the same positions as the
        // constructor-based readEntity.
        entity.setEmailAddress(cursor.getString(offset + 0));
        entity.setFacebookUserId(cursor.getString(offset + 1));
        entity.setFirstName(cursor.getString(offset + 2));
        entity.setLastName(cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(User entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(User entity) {
        // Null for every entity, consistent with hasKey returning false.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(User entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
