/*
 * Holds one bookmarked venue as a greenDAO entity that FavouriteDao writes and reads, with the
 * venue id doubling as the row key. The three-argument constructor takes every stored field, while
 * the two shorter ones build favourites from a name or a date.
 */
package com.ixvonor.data;

import java.util.Date;

/** A favourite venue, keyed by the venue id. */
public class Favourite {

    private Long venueId;
    private String name;
    private Date dateAdded;

    private transient DaoSession daoSession;

    public Favourite() {
    }

    public Favourite(Long venueId, String name, Date dateAdded) {
        this.venueId = venueId;
        this.name = name;
        this.dateAdded = dateAdded;
    }

    /**
     * Stamps dateAdded with the current time when the object is built.
     */
    public Favourite(String name, long venueId) {
        this.venueId = venueId;
        this.name = name;
        this.dateAdded = new Date();
    }

    /**
     * Leaves name null, so FavouriteDao stores NULL in the NAME column for this favourite.
     */
    public Favourite(Date dateAdded, long venueId) {
        this.venueId = venueId;
        this.dateAdded = dateAdded;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getVenueId() {
        return venueId;
    }

    public void setVenueId(Long venueId) {
        this.venueId = venueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
}
