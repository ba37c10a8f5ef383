package com.ixvonor.data;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/** The entity CountyDao reads and writes. */
public class County {

    private String county;

    private transient DaoSession daoSession;

    /** The bounds of the venues, set by the map screen. */
    public LatLngBounds bounds;

    public County() {
    }

    public County(String county) {
        this.county = county;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public List<Venue> getVenues() {
        return daoSession.getVenueDao().queryBuilder().where(VenueDao.Properties.CountyName.eq(county)).list();
    }
}
