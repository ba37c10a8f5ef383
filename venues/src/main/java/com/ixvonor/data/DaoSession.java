/*
 * Holds one DAO per entity type on a shared database, each with its own copy of the master's
 * config, and hands them out through getters. The constructor clones each registered config, gives
 * it an identity scope of the requested type, builds the DAO and registers it under an entity
 * class, so AbstractDaoSession's generic methods can find a DAO from an entity's class. clear
 * empties every identity scope, so later reads build new objects instead of returning cached ones.
 * Entities such as BasketItem reach their DAOs through a session.
 */
package com.ixvonor.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The DAOs of one database connection, as greenDAO generates it. */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each holds this session's identity scope, which
     * clear empties.
     */
    private final DaoConfig venueDaoConfig;
    private final DaoConfig favouriteDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig countyDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig venueImageDaoConfig;
    private final DaoConfig rearMenuItemDaoConfig;
    private final DaoConfig basketItemDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig loyaltyCardDaoConfig;
    private final DaoConfig offerDaoConfig;
    private final DaoConfig specialPromotionDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig menuDaoConfig;
    private final DaoConfig menuDisplayGroupDaoConfig;
    private final DaoConfig menuDisplayGroupItemDaoConfig;
    private final DaoConfig joinProductToDisplayRecordDaoConfig;
    private final DaoConfig keywordDaoConfig;
    private final DaoConfig joinKeywordToDisplayRecordDaoConfig;

    /**
     * Built once in the constructor and shared by every caller of this session.
     */
    private final VenueDao venueDao;
    private final FavouriteDao favouriteDao;
    private final TagDao tagDao;
    private final CategoryDao categoryDao;
    private final CountryDao countryDao;
    private final CountyDao countyDao;
    private final CityDao cityDao;
    private final VenueImageDao venueImageDao;
    private final RearMenuItemDao rearMenuItemDao;
    private final BasketItemDao basketItemDao;
    private final UserDao userDao;
    private final LoyaltyCardDao loyaltyCardDao;
    private final OfferDao offerDao;
    private final SpecialPromotionDao specialPromotionDao;
    private final CourseDao courseDao;
    private final MenuDao menuDao;
    private final MenuDisplayGroupDao menuDisplayGroupDao;
    private final MenuDisplayGroupItemDao menuDisplayGroupItemDao;
    private final JoinProductToDisplayRecordDao joinProductToDisplayRecordDao;
    private final KeywordDao keywordDao;
    private final JoinKeywordToDisplayRecordDao joinKeywordToDisplayRecordDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below, as DaoMaster's constructor
     * registers them.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope while the master's config stays
        // untouched; initIdentityScope then creates the cache of the chosen type, or none for
        // IdentityScopeType.None.
        venueDaoConfig = daoConfigMap.get(VenueDao.class).clone();
        venueDaoConfig.initIdentityScope(type);
        venueDao = new VenueDao(venueDaoConfig, this);
        // Keyed by entity class: session calls such as insert with a Venue, or load with
        // Venue.class and a key, are sent to this DAO.
        registerDao(Venue.class, venueDao);

        favouriteDaoConfig = daoConfigMap.get(FavouriteDao.class).clone();
        favouriteDaoConfig.initIdentityScope(type);
        favouriteDao = new FavouriteDao(favouriteDaoConfig, this);
        registerDao(Favourite.class, favouriteDao);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);
        tagDao = new TagDao(tagDaoConfig, this);
        registerDao(Tag.class, tagDao);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        registerDao(Category.class, categoryDao);

        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);
        countryDao = new CountryDao(countryDaoConfig, this);
        registerDao(Country.class, countryDao);

        countyDaoConfig = daoConfigMap.get(CountyDao.class).clone();
        countyDaoConfig.initIdentityScope(type);
        countyDao = new CountyDao(countyDaoConfig, this);
        registerDao(County.class, countyDao);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);
        cityDao = new CityDao(cityDaoConfig, this);
        registerDao(City.class, cityDao);

        venueImageDaoConfig = daoConfigMap.get(VenueImageDao.class).clone();
        venueImageDaoConfig.initIdentityScope(type);
        venueImageDao = new VenueImageDao(venueImageDaoConfig, this);
        registerDao(VenueImage.class, venueImageDao);

        rearMenuItemDaoConfig = daoConfigMap.get(RearMenuItemDao.class).clone();
        rearMenuItemDaoConfig.initIdentityScope(type);
        rearMenuItemDao = new RearMenuItemDao(rearMenuItemDaoConfig, this);
        // RearMenuItemDao is registered under Promotion.class, so session-level calls given a
        // Promotion go to it.
        registerDao(Promotion.class, rearMenuItemDao);

        basketItemDaoConfig = daoConfigMap.get(BasketItemDao.class).clone();
        basketItemDaoConfig.initIdentityScope(type);
        basketItemDao = new BasketItemDao(basketItemDaoConfig, this);
        // BasketItem's update, delete and child lookups reach this DAO through AppDataManager's
        // session.
        registerDao(BasketItem.class, basketItemDao);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        userDao = new UserDao(userDaoConfig, this);
        registerDao(User.class, userDao);

        loyaltyCardDaoConfig = daoConfigMap.get(LoyaltyCardDao.class).clone();
        loyaltyCardDaoConfig.initIdentityScope(type);
        loyaltyCardDao = new LoyaltyCardDao(loyaltyCardDaoConfig, this);
        registerDao(LoyaltyCard.class, loyaltyCardDao);

        offerDaoConfig = daoConfigMap.get(OfferDao.class).clone();
        offerDaoConfig.initIdentityScope(type);
        offerDao = new OfferDao(offerDaoConfig, this);
        registerDao(Offer.class, offerDao);

        specialPromotionDaoConfig = daoConfigMap.get(SpecialPromotionDao.class).clone();
        specialPromotionDaoConfig.initIdentityScope(type);
        specialPromotionDao = new SpecialPromotionDao(specialPromotionDaoConfig, this);
        registerDao(SpecialPromotion.class, specialPromotionDao);
        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);
        courseDao = new CourseDao(courseDaoConfig, this);
        registerDao(Course.class, courseDao);

        menuDaoConfig = daoConfigMap.get(MenuDao.class).clone();
        menuDaoConfig.initIdentityScope(type);
        menuDao = new MenuDao(menuDaoConfig, this);
        // MenuDao is registered under Menu2.class.
        registerDao(Menu2.class, menuDao);

        menuDisplayGroupDaoConfig = daoConfigMap.get(MenuDisplayGroupDao.class).clone();
        menuDisplayGroupDaoConfig.initIdentityScope(type);
        menuDisplayGroupDao = new MenuDisplayGroupDao(menuDisplayGroupDaoConfig, this);
        registerDao(MenuDisplayGroup.class, menuDisplayGroupDao);

        menuDisplayGroupItemDaoConfig = daoConfigMap.get(MenuDisplayGroupItemDao.class).clone();
        menuDisplayGroupItemDaoConfig.initIdentityScope(type);
        menuDisplayGroupItemDao = new MenuDisplayGroupItemDao(menuDisplayGroupItemDaoConfig, this);
        registerDao(MenuDisplayGroupItem.class, menuDisplayGroupItemDao);

        joinProductToDisplayRecordDaoConfig = daoConfigMap.get(JoinProductToDisplayRecordDao.class).clone();
        joinProductToDisplayRecordDaoConfig.initIdentityScope(type);
        joinProductToDisplayRecordDao = new JoinProductToDisplayRecordDao(joinProductToDisplayRecordDaoConfig, this);
        registerDao(JoinProductToDisplayRecord.class, joinProductToDisplayRecordDao);

        keywordDaoConfig = daoConfigMap.get(KeywordDao.class).clone();
        keywordDaoConfig.initIdentityScope(type);
        keywordDao = new KeywordDao(keywordDaoConfig, this);
        registerDao(Keyword.class, keywordDao);

        joinKeywordToDisplayRecordDaoConfig = daoConfigMap.get(JoinKeywordToDisplayRecordDao.class).clone();
        joinKeywordToDisplayRecordDaoConfig.initIdentityScope(type);
        joinKeywordToDisplayRecordDao = new JoinKeywordToDisplayRecordDao(joinKeywordToDisplayRecordDaoConfig, this);
        registerDao(JoinKeywordToDisplayRecord.class, joinKeywordToDisplayRecordDao);

    }

    /**
     * Empties every per-DAO cache; objects already handed out stay in memory but are no longer
     * what a new query returns, so holders must query again to see the stored rows. A config set
     * up with no scope has nothing to clear.
     */
    public void clear() {
        venueDaoConfig.clearIdentityScope();
        favouriteDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        countryDaoConfig.clearIdentityScope();
        countyDaoConfig.clearIdentityScope();
        cityDaoConfig.clearIdentityScope();
        venueImageDaoConfig.clearIdentityScope();
        rearMenuItemDaoConfig.clearIdentityScope();
        basketItemDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        loyaltyCardDaoConfig.clearIdentityScope();
        offerDaoConfig.clearIdentityScope();
        specialPromotionDaoConfig.clearIdentityScope();

        // The course and menu DAOs' caches are cleared like the rest.
        courseDaoConfig.clearIdentityScope();
        menuDaoConfig.clearIdentityScope();
        menuDisplayGroupDaoConfig.clearIdentityScope();
        menuDisplayGroupItemDaoConfig.clearIdentityScope();
        joinProductToDisplayRecordDaoConfig.clearIdentityScope();
        keywordDaoConfig.clearIdentityScope();
        joinKeywordToDisplayRecordDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO for the whole life of the session.
     */
    public VenueDao getVenueDao() {
        return venueDao;
    }

    public FavouriteDao getFavouriteDao() {
        return favouriteDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public CountryDao getCountryDao() {
        return countryDao;
    }

    public CountyDao getCountyDao() {
        return countyDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public VenueImageDao getVenueImageDao() {
        return venueImageDao;
    }

    public RearMenuItemDao getRearMenuItemDao() {
        return rearMenuItemDao;
    }

    /**
     * Used by BasketItem for update, delete and findByParentId.
     */
    public BasketItemDao getBasketItemDao() {
        return basketItemDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public LoyaltyCardDao getLoyaltyCardDao() {
        return loyaltyCardDao;
    }

    public OfferDao getOfferDao() {
        return offerDao;
    }

    public SpecialPromotionDao getSpecialPromotionDao() {
        return specialPromotionDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public MenuDao getMenuDao() {
        return menuDao;
    }

    public MenuDisplayGroupDao getMenuDisplayGroupDao() {
        return menuDisplayGroupDao;
    }

    /**
     * BasketItem.getProduct queries menu rows by displayRecordId through this DAO.
     */
    public MenuDisplayGroupItemDao getMenuDisplayGroupItemDao() {
        return menuDisplayGroupItemDao;
    }

    public JoinProductToDisplayRecordDao getJoinProductToDisplayRecordDao() {
        return joinProductToDisplayRecordDao;
    }

    public KeywordDao getKeywordDao() {
        return keywordDao;
    }

    /**
     * The last of the DAOs built in the constructor; each getter mirrors one config and one
     * registerDao call there.
     */
    public JoinKeywordToDisplayRecordDao getJoinKeywordToDisplayRecordDao() {
        return joinKeywordToDisplayRecordDao;
    }
}
