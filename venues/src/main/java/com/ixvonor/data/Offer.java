package com.ixvonor.data;

/** An offer of a venue, as the venues API serves it; keyed by the server's id. */
public class Offer {

    private Long id;
    long venueId;
    String title;
    String details;
    String imageUrl;
    String claimCode;
    int sortOrder;

    private transient DaoSession daoSession;

    public Offer(Long id, long venueId, String title, String details, String imageUrl, String claimCode, int sortOrder) {
        this.id = id;
        this.venueId = venueId;
        this.title = title;
        this.details = details;
        this.imageUrl = imageUrl;
        this.claimCode = claimCode;
        this.sortOrder = sortOrder;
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

    public long getVenueId() {
        return venueId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The code shown to claim it; "" or "0" when it needs none. */
    public String getClaimCode() {
        return claimCode;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
