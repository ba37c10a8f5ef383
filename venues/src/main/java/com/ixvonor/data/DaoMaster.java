/*
 * Builds the schema and the session factory. createAllTables issues each DAO's CREATE TABLE in
 * turn, and the constructor registers every DAO class so that AbstractDaoMaster builds a DaoConfig
 * for each into daoConfigMap. newSession hands that map to a DaoSession, which clones the configs
 * it needs.
 */
package com.ixvonor.data;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The schema: creates and drops the tables and opens DAO sessions, as greenDAO generates it. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to AbstractDaoMaster together with the database.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * Runs each table's create in one pass; with ifNotExists true, tables already present are left
     * alone, so it can run on an existing database.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VenueDao.createTable(db, ifNotExists);
        FavouriteDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        CountyDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        VenueImageDao.createTable(db, ifNotExists);
        RearMenuItemDao.createTable(db, ifNotExists);
        BasketItemDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        LoyaltyCardDao.createLoyaltyCardTable(db, ifNotExists);
        OfferDao.createTable(db, ifNotExists);
        SpecialPromotionDao.createTable(db, ifNotExists);
        CourseDao.createTable(db, ifNotExists);
        MenuDao.createMenuTable(db, ifNotExists);
        MenuDisplayGroupDao.createTable(db, ifNotExists);
        MenuDisplayGroupItemDao.createTable(db, ifNotExists);
        JoinProductToDisplayRecordDao.createJoinProductTable(db, ifNotExists);
        KeywordDao.createKeywordTable(db, ifNotExists);
        JoinKeywordToDisplayRecordDao.createJoinKeywordTable(db, ifNotExists);
    }

    /**
     * Each class registered here must also be wired up in DaoSession, which looks its config up by
     * DAO class; an unregistered class gives null there and the clone call fails.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VenueDao.class);
        registerDaoClass(FavouriteDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(CountyDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(VenueImageDao.class);
        registerDaoClass(RearMenuItemDao.class);
        registerDaoClass(BasketItemDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(LoyaltyCardDao.class);
        registerDaoClass(OfferDao.class);
        registerDaoClass(SpecialPromotionDao.class);
        registerDaoClass(CourseDao.class);
        registerDaoClass(MenuDao.class);
        registerDaoClass(MenuDisplayGroupDao.class);
        registerDaoClass(MenuDisplayGroupItemDao.class);
        registerDaoClass(JoinProductToDisplayRecordDao.class);
        registerDaoClass(KeywordDao.class);
        registerDaoClass(JoinKeywordToDisplayRecordDao.class);
    }

    /**
     * Session scope: within one session, loading the same key again returns the same object until
     * clear is called.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the scope, for example IdentityScopeType.None to get a new object on
     * every read.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
