/*
 * Maps LoyaltyCard entities, a card name and a card number stored as text, to the LOYALTY_CARD
 * table through greenDAO's AbstractDao hooks. The table declares no primary key column, so the key
 * type is Void and each key method reports that no key exists. Meanwhile bindValues and readEntity
 * move the two columns in order, name then number.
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
 * DAO for table "LOYALTY_CARD".
*/
public class LoyaltyCardDao extends AbstractDao<LoyaltyCard, Void> {

    public static final String TABLENAME = "LOYALTY_CARD";

    /**
     * Properties of entity LoyaltyCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property CardName = new Property(0, String.class, "cardName", false, "CARD_NAME");
        public final static Property CardNumber = new Property(1, String.class, "cardNumber", false, "CARD_NUMBER");
    }

    private DaoSession daoSession;


    public LoyaltyCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createLoyaltyCardTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL and no primary key is declared, so the entity carries no key;
        // SQLite keeps its own row id, but this DAO never reads it.
        db.execSQL("CREATE TABLE " + constraint + "\"LOYALTY_CARD\" (" +
                "\"CARD_NAME\" TEXT NOT NULL ," + // 0: cardName
                "\"CARD_NUMBER\" TEXT NOT NULL );"); // 1: cardNumber
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoyaltyCard loyaltyCard) {
        // No null checks precede the binds, so both getters must return non-null values, matching
        // the NOT NULL columns.
        stmt.clearBindings();
        stmt.bindString(1, loyaltyCard.getCardName());
        stmt.bindString(2, loyaltyCard.getCardNumber());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoyaltyCard loyaltyCard) {
        stmt.clearBindings();
        stmt.bindString(1, loyaltyCard.getCardName());
        stmt.bindString(2, loyaltyCard.getCardNumber());
    }

    @Override
    protected final void attachEntity(LoyaltyCard entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void getKey(LoyaltyCard entity) {
        return null;
    }

    @Override
    public boolean hasKey(LoyaltyCard entity) {
        // Always false, since the entity has no key; getKey, readKey and updateKeyAfterInsert
        // likewise return null.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public LoyaltyCard readEntity(Cursor cursor, int offset) {
        // Columns are read without isNull checks because the schema forbids NULL in both.
        LoyaltyCard entity = new LoyaltyCard(
            cursor.getString(offset + 0), // cardName
            cursor.getString(offset + 1) // cardNumber
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LoyaltyCard entity, int offset) {
        entity.setCardName(cursor.getString(offset + 0));
        entity.setCardNumber(cursor.getString(offset + 1));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(LoyaltyCard entity, long rowId) {
        return null;
    }
}
