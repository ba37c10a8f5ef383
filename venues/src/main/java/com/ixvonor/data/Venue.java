/*
 * Holds a venue's stored columns (address, position, flags, sort keys, rear menu link) plus values
 * that are not stored: sales areas and wait times in static maps keyed by venue id, and a lazily
 * loaded image list. Reads that reach other tables, such as images, favourite and menus, go
 * through the DaoSession that VenueDao attaches; a venue built by hand has none, so getImages
 * gives an empty list and isFavourite false. refreshMenus downloads through MenuService and then
 * walks getMenus, which finds menus only through sales areas already set with setSalesAreas for
 * this id.
 */
package com.ixvonor.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppDataManager;
import unnamed.FinderResult;
import unnamed.MenuService;

/** A venue as the venue finder serves it; its images, rear menu and favourite flag are read through the DAO session. */
public class Venue {

    private Long id;
    private String name;
    private String addressLine1;
    private String townName;
    private String countyName;
    private String postcode;
    private String countryCode;
    private double latitude;
    private double longitude;
    private String imageUrl;
    private String description;
    private String openingTimes;
    private boolean comingSoon;
    private boolean orderingEnabled;
    private Integer primarySortKey;
    private Integer secondarySortKey;
    private Long rearMenuId;

    private transient DaoSession daoSession;
    /**
     * Filled on the first getImages call and reused after that, so images stored later are not
     * seen by this instance.
     */
    private transient List<VenueImage> images;
    /** The venues' sales areas and wait times as last served, by venue id (a venue read again from the database keeps them); they are not stored. */
    private static final Map<Long, List<AztecSalesArea>> servedSalesAreas = new ConcurrentHashMap<>();
    /**
     * Keyed by the boxed venue id; ConcurrentHashMap rejects null keys, so the wait time and sales
     * area accessors need a non-null id.
     */
    private static final Map<Long, Integer> servedWaitTimes = new ConcurrentHashMap<>();

    public Venue() {
    }

    /**
     * Takes the columns in VenueDao's property order, which VenueDao.readEntity relies on when it
     * builds a venue from a cursor row.
     */
    public Venue(Long id, String name, String addressLine1, String townName, String countyName, String postcode, String countryCode, double latitude, double longitude, String imageUrl, String description, String openingTimes, boolean comingSoon, boolean orderingEnabled, Integer primarySortKey, Integer secondarySortKey, Long rearMenuId) {
        this.id = id;
        this.name = name;
        this.addressLine1 = addressLine1;
        this.townName = townName;
        this.countyName = countyName;
        this.postcode = postcode;
        this.countryCode = countryCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.imageUrl = imageUrl;
        this.description = description;
        this.openingTimes = openingTimes;
        this.comingSoon = comingSoon;
        this.orderingEnabled = orderingEnabled;
        this.primarySortKey = primarySortKey;
        this.secondarySortKey = secondarySortKey;
        this.rearMenuId = rearMenuId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /** The address as lines: street, town, postcode. */
    public String getAddressLines() {
        StringBuilder lines = new StringBuilder();
        // Null or empty parts are skipped, and a newline goes only between parts: with "12 Mill
        // Lane", a null town and "PC1", the result is "12 Mill Lane", a newline, then "PC1";
        // county and country never appear.
        for (String line : new String[] { addressLine1, townName, postcode }) {
            if (line != null && !line.isEmpty()) {
                lines.append(lines.length() == 0 ? "" : "\n").append(line);
            }
        }
        return lines.toString();
    }

    public String getTownName() {
        return townName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOpeningTimes() {
        return openingTimes;
    }

    public void setOpeningTimes(String openingTimes) {
        this.openingTimes = openingTimes;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public boolean isOrderingEnabled() {
        return orderingEnabled;
    }

    public void setOrderingEnabled(boolean orderingEnabled) {
        this.orderingEnabled = orderingEnabled;
    }

    public Integer getPrimarySortKey() {
        return primarySortKey;
    }

    public void setPrimarySortKey(Integer primarySortKey) {
        this.primarySortKey = primarySortKey;
    }

    public Integer getSecondarySortKey() {
        return secondarySortKey;
    }

    public void setSecondarySortKey(Integer secondarySortKey) {
        this.secondarySortKey = secondarySortKey;
    }

    public Long getRearMenuId() {
        return rearMenuId;
    }

    public void setRearMenuId(Long rearMenuId) {
        this.rearMenuId = rearMenuId;
    }

    /** The locale of the venue's country, for its prices. */
    public Locale getLocale() {
        // A null country code falls back to GB, so a venue with no code gives en_GB and one with
        // "IE" gives en_IE.
        return new Locale("en", countryCode == null ? "GB" : countryCode);
    }

    /** The wait for an order in minutes, as last served; it is not stored. */
    public Integer getWaitTime() {
        // Null when no wait time was set for this id or it was cleared.
        return servedWaitTimes.get(id);
    }

    public void setWaitTime(Integer waitTime) {
        // Null removes the entry instead of storing it, because ConcurrentHashMap does not accept
        // null values.
        if (waitTime == null) {
            servedWaitTimes.remove(id);
        } else {
            servedWaitTimes.put(id, waitTime);
        }
    }

    /** The distance from the place in miles. */
    public double distanceInMiles(double lat, double lng) {
        float[] metres = new float[1];
        android.location.Location.distanceBetween(lat, lng, latitude, longitude, metres);
        // distanceBetween writes metres into the first array slot; dividing by 1609.344 metres per
        // mile turns 3218.688 m into 2.0 miles.
        return metres[0] / 1609.344;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public List<VenueImage> getImages() {
        if (images == null) {
            // Without a session the empty list is cached too, so attaching a session later does
            // not reload images on this instance.
            images = daoSession == null ? new ArrayList<VenueImage>() : daoSession.getVenueImageDao().findByVenueId(id);
        }
        return images;
    }

    public boolean isFavourite() {
        // A venue counts as favourite when the favourite table holds a row keyed by its id;
        // without a session it is never favourite.
        return daoSession != null && daoSession.getFavouriteDao().load(id) != null;
    }

    /** The rear menu of promotions, or null when the venue has none. */
    public RearMenu getRearMenu() {
        // Builds a new RearMenu on each call with this venue's session; its promotions are queried
        // only when getPromotions runs.
        return rearMenuId == null ? null : new RearMenu(rearMenuId, daoSession);
    }

    /** Downloads the venue's offers in place of those kept (AppDataManager.refreshOffers). */
    public void refreshOffers() {
        AppDataManager.getInstance().refreshOffers(id);
    }

    /** Downloads the venue's menus into the database, then each menu's groups and products (the basket's lines read them). */
    public void refreshMenus() {
        final MenuService service = AppDataManager.getInstance().getMenuService();
        // Menus must be stored before the loop below can find them, so each per-menu load starts
        // only inside this callback.
        service.loadMenus(id, new MenuService.Callback() {
            @Override
            public void onComplete(FinderResult error) {
                // If the menu list fails to load, nothing further loads; the per-menu callbacks
                // below ignore their own results.
                if (error == null) {
                    for (Menu2 menu : getMenus()) {
                        service.loadMenu(null, id, menu.getMenuId(), new MenuService.Callback() {
                            @Override
                            public void onComplete(FinderResult error) {
                            }
                        });
                    }
                }
            }
        });
    }

    /** The stored menus of the venue's sales areas, in their sort order. */
    public List<Menu2> getMenus() {
        List<Menu2> menus = new ArrayList<>();
        for (AztecSalesArea area : getSalesAreas()) {
            // Needs a session once any sales area is held for the id; with none held, the loop
            // does not run and the list stays empty.
            menus.addAll(daoSession.getMenuDao().findMenusBySalesAreaId(area.getId()));
        }
        for (Menu2 menu : menus) {
            // Stamps each menu with this venue's id, because the menu rows are found by sales
            // area.
            menu.setVenueId(id);
        }
        Collections.sort(menus, new Comparator<Menu2>() {
            @Override
            public int compare(Menu2 a, Menu2 b) {
                // A null sort order counts as 0, and Collections.sort is stable, so orders 2,
                // null, 1 come out as null, 1, 2 and ties keep their sales area order.
                return Integer.compare(a.getSortOrder() == null ? 0 : a.getSortOrder(), b.getSortOrder() == null ? 0 : b.getSortOrder());
            }
        });
        return menus;
    }

    /** The menu with the served id, or null. */
    public Menu2 getMenu(long menuId) {
        // Rebuilds and sorts the whole menu list on each call and returns the first match in sort
        // order.
        for (Menu2 menu : getMenus()) {
            if (menu.getMenuId() == menuId) {
                return menu;
            }
        }
        return null;
    }

    public List<AztecSalesArea> getSalesAreas() {
        List<AztecSalesArea> salesAreas = servedSalesAreas.get(id);
        // With no entry, a fresh empty list is returned but not stored, so adding to it does not
        // register any sales areas.
        return salesAreas == null ? new ArrayList<AztecSalesArea>() : salesAreas;
    }

    public void setSalesAreas(List<AztecSalesArea> salesAreas) {
        // Stores the given list, replacing any earlier list for the id.
        servedSalesAreas.put(id, salesAreas);
    }
}
