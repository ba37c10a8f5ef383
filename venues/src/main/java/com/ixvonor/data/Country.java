/*
 * Holds a country's code, display name and sort order, filled through the full constructor or the
 * setters.
 */
package com.ixvonor.data;

/** The entity CountryDao reads and writes. */
public class Country {

    private String countryCode;
    private String name;
    /**
     * Primitive, so it reads as 0 when never set.
     */
    private int sortOrder;

    private transient DaoSession daoSession;

    public Country() {
    }

    public Country(String countryCode, String name, int sortOrder) {
        this.countryCode = countryCode;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
