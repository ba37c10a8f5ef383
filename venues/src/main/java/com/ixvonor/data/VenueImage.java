/*
 * Holds one image of a venue: its URL, tied to the venue by venueId, with a nullable Long id; the
 * getters and setters only read and write the fields.
 */
package com.ixvonor.data;

/** The entity VenueImageDao reads and writes. */
public class VenueImage {

    private Long id;
    private String url;
    private long venueId;

    /**
     * Transient, so Java serialization leaves it out; only __setDaoSession sets it here.
     */
    private transient DaoSession daoSession;

    public VenueImage() {
    }

    public VenueImage(Long id, String url, long venueId) {
        this.id = id;
        this.url = url;
        this.venueId = venueId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getVenueId() {
        return venueId;
    }

    public void setVenueId(long venueId) {
        this.venueId = venueId;
    }
}
