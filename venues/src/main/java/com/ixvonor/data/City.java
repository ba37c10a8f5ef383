package com.ixvonor.data;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/** The entity CityDao reads and writes. */
public class City {

    private String city;

    private transient DaoSession daoSession;

    /** The bounds of the venues, set by the map screen. */
    public LatLngBounds bounds;

    public City() {
    }

    public City(String city) {
        this.city = city;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public List<Venue> getVenues() {
        return daoSession.getVenueDao().queryBuilder().where(VenueDao.Properties.TownName.eq(city)).list();
    }
}
